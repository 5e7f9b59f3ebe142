package net.lorrerel.io.http;

/**
 * Common HTTP constants
 */
public interface HttpConstants {

	/**
	 * The default port of the HTTP protocol
	 */
	public static final int DEFAULT_HTTP_PORT = 80;

	/**
	 * The default port of the HTTPS protocol
	 */
	public static final int DEFAULT_HTTPS_PORT = 443;

	/**
	 * Used when converting CharSequences to byte-stream. HTTP uses Latin1.
	 */
	public static final String DEFAULT_ENCODING = "8859_1";

}
