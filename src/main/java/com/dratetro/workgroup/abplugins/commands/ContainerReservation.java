package com.dratetro.workgroup.abplugins.commands;

import java.util.Date;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.common.Instant;
import net.lorrerel.common.Log;
import net.lorrerel.common.ToStringHelper;

/**
 * This class describes a reservation on a container node
 *
 */
public class ContainerReservation
{
	/**
	 * The container, reserver and user name are fixed at construction; only expiration and the
	 * active flag change afterwards.
	 */
	final VersionControlFolderNode container;
	final UserNode                 reserver;
	final String                   username;
	private Instant                expirationDate;
	private boolean                active    = true;
	private boolean                inherited = false;

	/**
	 * Create a reservation on the given container.
	 * 
	 * @param container
	 *            the container to be reserved
	 * @param reserver
	 *            the user who holds the reservation
	 * @param expirationDate
	 *            the date on which the reservation expires. Can be null if
	 *            the reservation never expires.
	 */
	public ContainerReservation(final VersionControlFolderNode container, final UserNode reserver, final Instant expirationDate)
	{
		this(container, reserver, expirationDate, false);
	}



	/**
	 * Create a reservation on the given container. This version also captures
	 * if the reservation is inherited from another container.
	 * 
	 * @param container
	 *            the container to be reserved
	 * @param reserver
	 *            the user who holds the reservation
	 * @param expirationDate
	 *            the date on which the reservation expires. Can be null if
	 *            the reservation never expires.
	 * @param inherited
	 *            indicates if the given reservation is inherited from
	 *            another container.
	 * @throws NullPointerException
	 *             if container or reserver are null.
	 */
	public ContainerReservation(final VersionControlFolderNode container, final UserNode reserver, final Instant expirationDate, boolean inherited)
	{
		if (container == null)
			throw new NullPointerException("container"); //$NON-NLS-1$
		if (reserver == null)
			throw new NullPointerException("reserver"); //$NON-NLS-1$
		this.container = container;
		this.reserver = reserver;
		this.expirationDate = expirationDate;
		this.inherited = inherited;
		String user = null;
		try
		{
			// A failure to read the name is logged and swallowed so that building a reservation
			// never fails on it.
			user = reserver.getName();
		}
		catch (CommandFailedException ex)
		{
			Log.write(ex);
		}
		finally
		{
			// The fallback runs both when getName throws and when it returns null, so username is
			// never null and equals and hashCode can use it without a null check.
			if (user == null)
				user = JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.ErrorMessage.");
		}
		// The name is captured once here; a later rename of the reserver is not reflected.
		username = user;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		final ToStringHelper helper = new ToStringHelper(this);
		helper.appendProperties(this);
		return helper.toString();
	}



	/**
	 * Indicates if the reservation is inherited from another container.
	 *
	 */
	public boolean isInherited()
	{
		return inherited;
	}



	/**
	 * Returns the container used for this reservation.
	 *
	 * @return Returns the container.
	 */
	public VersionControlFolderNode getContainer()
	{
		return container;
	}



	/**
	 * Returns the user who holds the reservation.
	 *
	 * @return Returns the reserver.
	 */
	public UserNode getReserver()
	{
		return reserver;
	}



	/**
	 * Sets the date on which the reservation expires. Can be null if the reservation never expires.
	 * 
	 * @param expirationDate
	 *            The expirationDate to set.
	 */
	public void setExpirationDate(final Instant expirationDate)
	{
		this.expirationDate = expirationDate;
	}



	/**
	 * Returns the date on which the reservation expires.
	 * 
	 * @return Returns the expirationDate.
	 */
	public Instant getExpirationDate()
	{
		return expirationDate;
	}



	/**
	 * Returns the username of the reserver
	 *
	 * @return Returns the username
	 */
	public String getUserName()
	{
		return username;
	}



	/**
	 * Sets the date on which the reservation expires.
	 * 
	 * @param date
	 *            the expiration date. Can be null if the reservation never
	 *            expires.
	 */
	public void setExpirationAsDate(final Date date)
	{
		// Null stays null so that "never expires" survives the conversion.
		expirationDate = date == null ? null : Instant.valueOf(date);
	}



	/**
	 * Returns the date on which the reservation expires, converted from the
	 * {@link #getExpirationDate() expiration date}.
	 * 
	 * @return the expiration date. Can be null if the reservation never expires.
	 */
	public Date getExpirationAsDate()
	{
		// Null means the reservation never expires.
		if (expirationDate == null)
			return null;

		return expirationDate.toDate();
	}



	/**
	 * Indicates if the reservation is active.
	 * 
	 * @return {@code true} if active otherwise {@code false}
	 */
	public boolean isActive()
	{
		return active;
	}



	/**
	 * Sets the state of this reservation..
	 * 
	 * @param active
	 *            this reservation becomes active iff {@code true}
	 */
	public void setActive(boolean active)
	{
		this.active = active;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if ((o == null) || (getClass() != o.getClass()))
			return false;

		ContainerReservation that = (ContainerReservation) o;

		// Equality uses container, expiration and user name only; reserver, active and inherited
		// are ignored, so an inherited and a direct reservation for the same user and expiry
		// compare equal.
		if (!container.equals(that.container))
			return false;
		// Two reservations that never expire (both null) are equal on this field.
		if (expirationDate != null ? !expirationDate.equals(that.expirationDate) : that.expirationDate != null)
			return false;
		if (!username.equals(that.username))
			return false;

		return true;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		int result;
		// Must combine the same fields as equals; changing one without the other breaks hash-based
		// collections.
		result = container.hashCode();
		result = 31 * result + username.hashCode();
		result = 31 * result + (expirationDate != null ? expirationDate.hashCode() : 0);
		return result;
	}
}
