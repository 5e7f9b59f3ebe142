/*
 * Holds the editable properties of a clip: name, user name, EWC flag, tracks and mark in and out.
 * Each value sits in its own atomic holder, so every getter and setter is a single atomic read or
 * write. No two values change together.
 */
package com.dratetro.editor.model;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import net.lorrerel.common.ToStringHelper;

final class DefaultProperties implements ClipProperties {
	/**
	 * The name and user name stay null until set.
	 */
	private final AtomicReference<String> name = new AtomicReference<>(null);
	private final AtomicReference<String> userName = new AtomicReference<>(null);
	/**
	 * EWC starts false and is left out of `equals` and `hashCode`.
	 */
	private final AtomicBoolean ewc = new AtomicBoolean(false);
	/**
	 * Tracks start as the empty track list, never null, until a setter replaces it.
	 */
	private final AtomicReference<TrackList> tracks = new AtomicReference<>(TrackList.empty());
	/**
	 * Mark in and mark out both start at -1 until set.
	 */
	private final AtomicLong markIn = new AtomicLong(-1L);
	private final AtomicLong markOut = new AtomicLong(-1L);

	@Override
	public boolean isEWC() {
		return ewc.get();
	}

	public void setEWC(boolean ewc) {
		this.ewc.set(ewc);
	}

	@Override
	public long getMarkIn() {
		return markIn.get();
	}

	public void setMarkIn(long markIn) {
		this.markIn.set(markIn);
	}

	@Override
	public long getMarkOut() {
		return markOut.get();
	}

	public void setMarkOut(long markOut) {
		this.markOut.set(markOut);
	}

	@Override
	public String getUserName() {
		return userName.get();
	}

	public void setUserName(String userName) {
		this.userName.set(userName);
	}

	@Override
	public String getName() {
		return name.get();
	}

	public void setName(String name) {
		this.name.set(name);
	}

	/**
	 * Replaces the whole track list in one atomic swap; the list object itself is stored as given.
	 */
	public void setTracks(TrackList tracks) {
		this.tracks.set(tracks);
	}

	@Override
	public TrackList getTracks() {
		return tracks.get();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DefaultProperties)) {
			return false;
		}

		DefaultProperties that = (DefaultProperties) o;

		if (!markIn.equals(that.markIn)) {
			return false;
		}
		if (!markOut.equals(that.markOut)) {
			return false;
		}
		if (!name.equals(that.name)) {
			return false;
		}
		if (!tracks.equals(that.tracks)) {
			return false;
		}
		if (!userName.equals(that.userName)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = name.hashCode();
		result = 31 * result + userName.hashCode();
		result = 31 * result + tracks.hashCode();
		result = 31 * result + markIn.hashCode();
		result = 31 * result + markOut.hashCode();
		return result;
	}

	@Override
	public String toString() {
		// Properties are read through the public getters, so each one is a separate snapshot.
		return new ToStringHelper(this).appendProperties(this).toString();
	}
}
