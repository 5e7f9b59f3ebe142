/*
 * Abstract parameter holder for a check-in, answered by CheckInMobResponse. It carries the target
 * VersionControlFolderNode, a check-in type, two local files, a set of storage server names, an
 * attribute map keyed by PropertyKey, and eight boolean switches. Each setter stores its argument
 * as given, without copying or validating it, and returns this. The setters can therefore be
 * chained in any order, and any field left alone keeps its default.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.CheckInMobCommand;
import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.platform.PlatformFile;

public abstract class CheckInMobRequest
        implements Request<CheckInMobResponse> {
    /**
     * Defaults to FOLDER when checkInType is never called.
     */
    private CheckInMobCommand.CheckInType checkInType = CheckInMobCommand.CheckInType.FOLDER;
    /**
     * container, binaryFile, headframeFile and storageServers have no default and stay null until
     * set.
     */
    private VersionControlFolderNode container;
    private PlatformFile binaryFile;
    private PlatformFile headframeFile;
    /**
     * Defaults: overrideUserProp, mergeFrameLocators, mergeRestrictions and useStorageServers
     * start true. updatePrincipalMobOnly, referencedMob, amaMob and suppressVersioning start
     * false.
     */
    private boolean overrideUserProp = true;
    private boolean mergeFrameLocators = true;
    private boolean mergeRestrictions = true;
    private Set<String> storageServers;
    /**
     * Starts true even though storageServers starts null, so a reader can see this flag set with
     * no set of names.
     */
    private boolean useStorageServers = true;
    /**
     * Starts as the shared empty map, so mobAttributes() returns an empty view, not null, before
     * the setter is called.
     */
    private Map<PropertyKey, ?> mobAttributes = Collections.emptyMap();
    private boolean updatePrincipalMobOnly = false;
    private boolean referencedMob = false;
    private boolean amaMob = false;
    private boolean suppressVersioning = false;

    public VersionControlFolderNode container() {
        return this.container;
    }

    public CheckInMobRequest container(VersionControlFolderNode container) {
        this.container = container;
        return this;
    }

    public CheckInMobCommand.CheckInType checkInType() {
        return this.checkInType;
    }

    public CheckInMobRequest checkInType(CheckInMobCommand.CheckInType checkInType) {
        this.checkInType = checkInType;
        return this;
    }

    public PlatformFile binaryFile() {
        return this.binaryFile;
    }

    public CheckInMobRequest binaryFile(PlatformFile binaryFile) {
        this.binaryFile = binaryFile;
        return this;
    }

    public PlatformFile headframeFile() {
        return this.headframeFile;
    }

    public CheckInMobRequest headframeFile(PlatformFile headframeFile) {
        this.headframeFile = headframeFile;
        return this;
    }

    public boolean overrideUserProp() {
        return this.overrideUserProp;
    }

    public CheckInMobRequest overrideUserProp(boolean overrideUserProp) {
        this.overrideUserProp = overrideUserProp;
        return this;
    }

    public boolean mergeFrameLocators() {
        return this.mergeFrameLocators;
    }

    public CheckInMobRequest mergeFrameLocators(boolean mergeFrameLocators) {
        this.mergeFrameLocators = mergeFrameLocators;
        return this;
    }

    public boolean mergeRestrictions() {
        return this.mergeRestrictions;
    }

    public CheckInMobRequest mergeRestrictions(boolean mergeRestrictions) {
        this.mergeRestrictions = mergeRestrictions;
        return this;
    }

    public Set<String> storageServers() {
        return this.storageServers;
    }

    /**
     * Keeps the caller's set itself, so later changes to that set change the request.
     */
    public CheckInMobRequest storageServers(Set<String> storageServers) {
        this.storageServers = storageServers;
        return this;
    }

    public boolean useStorageServers() {
        return this.useStorageServers;
    }

    public CheckInMobRequest useStorageServers(boolean useStorageServers) {
        this.useStorageServers = useStorageServers;
        return this;
    }

    public Map<PropertyKey, ?> mobAttributes() {
        // Returns a read-only view, not a copy, so later changes to the map the caller passed in
        // show through it. If the setter was given null, this call throws NullPointerException.
        return Collections.unmodifiableMap(mobAttributes);
    }

    public CheckInMobRequest mobAttributes(Map<PropertyKey, ?> mobAttributes) {
        this.mobAttributes = mobAttributes;
        return this;
    }

    public boolean updatePrincipalMobOnly() {
        return updatePrincipalMobOnly;
    }

    public CheckInMobRequest updatePrincipalMobOnly(boolean updatePrincipalMobOnly) {
        this.updatePrincipalMobOnly = updatePrincipalMobOnly;
        return this;
    }

    public boolean referencedMob() {
        return referencedMob;
    }

    public CheckInMobRequest referencedMob(boolean referencedMob) {
        this.referencedMob = referencedMob;
        return this;
    }

    public boolean amaMob() {
        return amaMob;
    }

    /**
     * The argument is stored in amaMob.
     */
    public CheckInMobRequest amaMob(boolean amadMob) {
        this.amaMob = amadMob;
        return this;
    }

    public boolean suppressVersioning() {
        return suppressVersioning;
    }

    public CheckInMobRequest suppressVersioning(boolean suppressVersioning) {
        this.suppressVersioning = suppressVersioning;
        return this;
    }
}
