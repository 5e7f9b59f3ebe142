package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.commands.CreateVersionPolicy;

/**
 * Check-in parameters.
 */
public abstract class FileCheckInParam extends FileUploadParam {
    /**
     * Check-in options. Boolean fields use null for "not set", so the receiver's default applies;
     * uploadRequired is a plain boolean that defaults to false.
     */
    private Boolean              keepCheckOut;
    private Boolean              ignoreCheckOutInfo;
    private CreateVersionPolicy  createVersionPolicy;
    private boolean              uploadRequired;
    private Handle               equivalentObjectHandler;
    
    
    /**
     * Sets whether the check-out information is to be ignored.
     * 
     * @param ignoreCheckOutInfo
     * @return this
     */
    public FileCheckInParam ignoreCheckOutInfo(Boolean ignoreCheckOutInfo) {
        this.ignoreCheckOutInfo = ignoreCheckOutInfo;
        return this;
    }
    
    /**
     * Returns null if the value has not been set.
     */
    public Boolean ignoreCheckOutInfo() {
        return ignoreCheckOutInfo;
    }
    
    /**
     * Sets whether the file is kept checked out.
     * 
     * @param keepCheckOut
     * @return this
     */
    public FileCheckInParam keepCheckOut(Boolean keepCheckOut) {
        this.keepCheckOut = keepCheckOut;
        return this;
    }
    
    /**
     * Returns whether the file is kept checked out after check in.
     * <code>null</code> means the value has not been set.
     * @return <code>true</code> if the file is kept check out after check in.
     */
    public Boolean keepCheckOut() {
        return keepCheckOut;
    }
    
    /**
     * Set version policy 
     * 
     * @param createVersionPolicy
     * @return this
     */
    public FileCheckInParam createVersionPolicy(CreateVersionPolicy createVersionPolicy) {
        this.createVersionPolicy = createVersionPolicy;
        return this;
    }
    
    /**
     * Returns null if no policy has been set.
     */
    public CreateVersionPolicy createVersionPolicy() {
        return createVersionPolicy;
    }
    
    /**
     * Determines whether the file must be checked in with data or not.
     * 
     * @return <code>true</code> if the file must be checked in with data. 
     */
    public boolean uploadRequired() {
        return uploadRequired;
    }

    /**
     * Marks the file as one that must be checked in with data. Returns this for chaining.
     */
    public FileCheckInParam uploadRequired(boolean uploadRequired) {
        this.uploadRequired = uploadRequired;
        return this;
    }

    /**
     * Sets the handle of the equivalent object. 
     * @param equivalentObjectHandler
     * @return this
     */
    public FileCheckInParam equivalentObjectHandler(Handle equivalentObjectHandler) {
        this.equivalentObjectHandler = equivalentObjectHandler;
        return this;
    }
    
    /**
     * Returns the handle of the equivalent object, or <code>null</code>
     * if none has been set.
     * @return the handle of an equivalent object
     */
    public Handle equivalentObjectHandler() {
        return equivalentObjectHandler;
    }
}
