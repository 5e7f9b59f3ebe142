/*
 * Describes a setting to register: its Java type, its PropertyKey and a clob flag. Each is read by
 * a plain getter and set by a chained setter of the same name. type and key start null, and clob
 * starts false.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.Request;

public abstract class RegisterSettingRequest implements Request<RegisterSettingReponse>{

	private Class<?> type;
	private PropertyKey key;
	private boolean clob;
	
	public Class<?> type() { return this.type; }
	public PropertyKey key() { return this.key; }
	public boolean clob() { return this.clob; }
	
	public RegisterSettingRequest type(Class<?> type) { this.type = type; return this;}
	public RegisterSettingRequest key(PropertyKey key) { this.key = key; return this;}
	public RegisterSettingRequest clob(boolean clob) { this.clob = clob; return this;}
	
}
