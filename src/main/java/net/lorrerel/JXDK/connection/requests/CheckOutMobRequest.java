/*
 * Holds the settings for a request answered by CheckOutMobResponse: two PlatformFile targets and
 * two flags. Each is set through a chainable setter that returns this and read through a getter of
 * the same name.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

public abstract class CheckOutMobRequest implements Request<CheckOutMobResponse> {
	private PlatformFile binaryFile;
	private PlatformFile headframeFile;
	/**
	 * Both flags are false until set.
	 */
	private boolean compressed;
	private boolean mergeDRM;
	
	public PlatformFile binaryFile() { return binaryFile; }
	
	public CheckOutMobRequest binaryFile(PlatformFile binaryFile) {
		this.binaryFile = binaryFile;
		return this;
	}

	/**
	 * Turns the path string into a PlatformFile with PlatformManager.fileFromLocalPath and
	 * replaces any file set through the other overload, so the last call wins.
	 */
	public CheckOutMobRequest binaryFile(String binaryFilePath) {
		this.binaryFile = PlatformManager.fileFromLocalPath(binaryFilePath);
		return this;
	}

	public PlatformFile headframeFile() { return headframeFile; }
	
	public CheckOutMobRequest headframeFile(PlatformFile headframeFile) {
		this.headframeFile = headframeFile;
		return this;
	}

	/**
	 * Same path conversion as binaryFile(String); it overwrites any earlier headframe file.
	 */
	public CheckOutMobRequest headframeFile(String headframeFilePath) {
		this.headframeFile = PlatformManager.fileFromLocalPath(headframeFilePath);
		return this;
	}

	public boolean compressed() { return compressed; }
	
	public CheckOutMobRequest compressed(boolean compressed) {
		this.compressed = compressed;
		return this;
	}

	public boolean mergeDRM() { return mergeDRM; }
	
	public CheckOutMobRequest mergeDRM(boolean mergeDRM) {
		this.mergeDRM = mergeDRM;
		return this;
	}
}
