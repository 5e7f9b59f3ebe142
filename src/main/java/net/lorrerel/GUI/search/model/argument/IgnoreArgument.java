/*
 * A serializable singleton argument that tells the federated search converter to send a fixed
 * ignore value. readResolve returns the shared instance after deserialization, so the identity
 * checks in equals and in the converter still match.
 */
package net.lorrerel.GUI.search.model.argument;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class IgnoreArgument implements ProxyArgument, Serializable {
	private static final long serialVersionUID = 4926385878882272721L;

	private static transient Serializable INSTANCE;

	protected IgnoreArgument() {
	}

	public Serializable createArgument() {
		return "";
	}

	@Override
	public String toString() {
		return "";
	}

	@Override
	public boolean equals(Object obj) {
		return obj == getInstance();
	}

	public synchronized static Serializable getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new IgnoreArgument();
		}
		return INSTANCE;
	}

	private Object readResolve() throws ObjectStreamException {
		return getInstance();
	}
}
