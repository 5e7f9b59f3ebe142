/*
 * Parameters for a proxy image request: an info URL, an output format, a width, a height and a
 * thumbnail flag. Each has a getter and a chained setter of the same name.
 */
package net.lorrerel.JXDK.connection.requests;

import java.net.URL;

import net.lorrerel.JXDK.connection.Request;

public abstract class ProxyImageRequest implements Request<ProxyImageResponse>{
	
	private URL infoURL;
	private String format;
	/**
	 * Unset, width and height read 0 and thumbnail reads false, and no range check is made on any
	 * of them here.
	 */
	private int width;
	private int height;
	private boolean thumbnail;

	public String format() { return this.format; }
	public ProxyImageRequest format(String format) { this.format = format; return this; }
	
	public int width() { return this.width; }
	public ProxyImageRequest width(int width) { this.width = width; return this; }

	public int height() { return this.height; }
	public ProxyImageRequest height(int height) { this.height = height; return this; }
	
	public boolean thumbnail() { return this.thumbnail; }
	public ProxyImageRequest thumbnail(boolean thumbnail) { this.thumbnail = thumbnail; return this; }

	public URL infoUrl() { return infoURL; }
	public ProxyImageRequest infoUrl(URL infoURL) { this.infoURL = infoURL; return this; }

}
