package net.lorrerel.JXDK.connection;

import net.lorrerel.common.Instant;

/**
 * File download parameters.
 */
public abstract class FileDownloadParam extends FileTransferParam {

    /**
     * Download options. Every field is nullable, and null means not set. Setters return this so
     * calls can be chained.
     */
    private Boolean       cloacked;
    private Instant       checkInTime;
    private Boolean       doCrlfConversion;
    /**
     * Get the check-in time of download
     * @return check-in time
     */
    public Instant checkInTime() {
        // Returns null if no check-in time has been set.
        return checkInTime;
    }
    
    /**
     * Specify the check-in time of download
     * 
     * @param checkInTime
     * @return this
     */
    public FileDownloadParam checkInTime(Instant checkInTime) {
        this.checkInTime = checkInTime;
        return this;
    }
    
	/**
	 * Returns whether cloacked or not.
	 * 
	 * @return cloacked flag
	 */
	public Boolean cloacked() {
		return cloacked;
	}

	/**
	 * Specify whether cloacked or not.
	 * 
	 * @param cloacked
	 * @return this
	 */
	public FileDownloadParam cloacked(Boolean cloacked) {
		this.cloacked = cloacked;
		return this;
	}

	/**
	 * Returns if a CrLf conversion is to be performed or not.
	 *
	 * @return
	 * <code>true</code> if a CrLf conversion is to be performed.
	 * <code>false</code> if no CrLf conversion is to be performed.
	 * <code>null</code> if not set.
	 */
	public Boolean doCrlfConversion() {
		return doCrlfConversion;
	}

	/**
	 * Sets an indicator whether a CrLf conversion is to be performed or not.
	 *
	 * @param doCrlfConversion
	 *         <code>true</code> if a CrLf conversion is to be performed.
	 *         <code>false</code> if no CrLf conversion is to be performed.
	 *         <code>null</code> if not set.
	 *
	 * @return this
	 */
	public FileDownloadParam doCrlfConversion(Boolean doCrlfConversion) {
		this.doCrlfConversion = doCrlfConversion;
		return this;
	}
	
}
