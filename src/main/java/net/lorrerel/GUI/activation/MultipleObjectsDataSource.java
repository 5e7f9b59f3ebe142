/*
 * Base activation data source that holds an array of objects instead of bytes; subclasses supply
 * getContentType and typed getters over the shared objects array. Both stream accessors throw
 * IllegalArgumentException with a localized message, so content is reached only through the
 * objects.
 */
package net.lorrerel.GUI.activation;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.activation.DataSource;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.ToStringHelper;

/**
 * Datasource to hold Java objects.
 *
 */
public abstract class MultipleObjectsDataSource implements DataSource {
	protected Object[] objects = null;
	
	/**
	 * Keeps the caller's array reference without copying, so later changes to that array show
	 * here.
	 */
	protected MultipleObjectsDataSource(Object[] objects) {
		this.objects = objects;
	}

	public OutputStream getOutputStream() {
		throw new IllegalArgumentException(GuiLocalization.getInstance().getString(
			"net.lorrerel.GUI.activation.MultipleObjectsDataSource.getStream.errorMessage.noSupply"));
	}
	public InputStream getInputStream() {
		throw new IllegalArgumentException(GuiLocalization.getInstance().getString(
			"net.lorrerel.GUI.activation.MultipleObjectsDataSource.getStream.errorMessage.noSupply"));
	}
	public String getName() {
		// Two files a and b give the name "[a, b]", built from each object's toString.
		return Arrays.asList(objects).toString();
	}
	
	public Object[] getObjects() {
		return objects;
		}
	
	public String toString() {
		return new ToStringHelper(this)
			.append("objects", objects)
			.toString();
	}

}
