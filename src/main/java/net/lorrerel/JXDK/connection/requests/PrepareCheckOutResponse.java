/*
 * Holds the answer to a check-out preparation: download parameters inherited from
 * FileDownloadParam, plus the lock details and a multiple check-out flag. Its setters return this,
 * so an implementation can chain them while filling the result.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.FileDownloadParam;

public abstract class PrepareCheckOutResponse extends FileDownloadParam implements FileWorkflowResponse{

	public static class LockInfo {
		private final LockState lockState;
		private final String lockedOn;
		private final String lockedBy;
		
		/**
		 * Default state: NOT_LOCKED, with lockedBy and lockedOn both null.
		 */
		public LockInfo() {
			this.lockState = LockState.NOT_LOCKED;
			this.lockedOn = null;
			this.lockedBy = null;
		}
		
		/**
		 * Takes lockedBy before lockedOn, which is the reverse of the field order, so two string
		 * arguments must be passed in that order.
		 */
		public LockInfo(LockState lockState, String lockedBy, String lockedOn) {
			this.lockState = lockState;
			this.lockedBy = lockedBy;
			this.lockedOn = lockedOn;
		}
		
		public LockState lockState() {
			return this.lockState;
		}
		
		public String lockedBy() {
			return this.lockedBy;
		}
		
		public String lockedOn() {
			return this.lockedOn;
		}
	}

	public enum LockState {
		/** The currently checked out version is not locked ... */
		NOT_LOCKED,
		/** ... is locked by the current user ... */
		LOCKED_BY_ME,
		/** ... or is locked by someone else. */
		LOCKED_BY_SOMEONE_ELSE
	}
	
	/**
	 * Null until lockInfo(LockInfo) is called, because no default LockInfo is created here.
	 */
	private LockInfo lockInfo;
	/**
	 * Boxed so that null can mean "never set", which is kept apart from false.
	 */
	private Boolean multipleCheckOutEnabled;
	
	public LockInfo lockInfo() {
		return this.lockInfo;
	}
	
	public PrepareCheckOutResponse lockInfo(LockInfo info) {
		this.lockInfo = info;
		return this;
	}
	
	public Boolean multipleCheckOutEnabled() {
		return this.multipleCheckOutEnabled;
	}
	
	public PrepareCheckOutResponse multipleCheckOutEnabled(Boolean enabled) {
		this.multipleCheckOutEnabled = enabled;
		return this;
	}
	
}
