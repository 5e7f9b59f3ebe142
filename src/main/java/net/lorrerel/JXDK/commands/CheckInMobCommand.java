/*
 * Checks a mob into a version-control folder. The command only gathers options: check-in type,
 * binary and headframe files, storage servers, merge and override flags, mob attributes and
 * versioning flags. Its internal visitor acts only on VersionControlFolderNode and copies every
 * option into a single checkInMob request against that folder. The LinkNode list from the response
 * becomes the command's result. The check-in type can only be chosen through create(CheckInType);
 * otherwise it stays FOLDER.
 */
package net.lorrerel.JXDK.commands;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

public class CheckInMobCommand extends AbstractCommand<List<LinkNode>> {

	static public enum CheckInType {
		FOLDER,
		LOCAL_BIN,
		SENT_TO_PLAYBACK
	}

	/**
	 * Only create(CheckInType) can change this, because its setter is private.
	 */
	private CheckInMobCommand.CheckInType checkInType = CheckInMobCommand.CheckInType.FOLDER;
	/**
	 * Both files stay null until set, and the request receives whatever is stored, null included.
	 */
	private PlatformFile binaryFile;
	private PlatformFile headframeFile;
	private boolean overrideUserProp = true;
	/**
	 * Null until setStorageServers is called; until then the request receives null.
	 */
	private Set<String> storageServers = null;
	private boolean useStorageServers = true;
	private boolean mergeFrameLocators = true;
	private boolean mergeRestrictions = true;
	/**
	 * Starts as the empty map, so getMobAttributes never has to wrap null.
	 */
	private Map<PropertyKey, ?> mobAttributes = Collections.emptyMap();
	private boolean updatePrincipalMobOnly = false;
	private boolean referencedMob = false;
	private boolean amaMob = false;
	private boolean suppressVersioning = false;

	protected CheckInMobCommand() {
	}

	public static CheckInMobCommand create() {
		return CommandFactory.getInstance().createParam(CheckInMobCommand.class);
	}

	public static CheckInMobCommand create(CheckInType checkInType) {
		CheckInMobCommand cmd = CommandFactory.getInstance().createParam(CheckInMobCommand.class);
        // The type is stored without a null check.
        cmd.setCheckInType(checkInType);
		return cmd;
	}

	public CheckInType getCheckInType() {
		return checkInType;
	}

	private void setCheckInType(CheckInType checkInType) {
		this.checkInType = checkInType;
	}

	public PlatformFile getBinaryFile() {
		return binaryFile;
	}

	public void setBinaryFile(PlatformFile binaryFile) {
		if ( binaryFile == null )
			throw new NullPointerException ( "binaryFile == null" );

		this.binaryFile = binaryFile;
	}

	public void setBinaryFile(String binaryFilePath ) {
		if ( binaryFilePath == null )
			throw new NullPointerException ( "binaryFilePath == null" );

		// Converts the path through PlatformManager; the result replaces any file set earlier by
		// either overload.
		this.binaryFile = PlatformManager.fileFromLocalPath ( binaryFilePath );
	}

	public PlatformFile getHeadframeFile () {
		return headframeFile;
	}

	public void setHeadframeFile ( PlatformFile headframeFile ) {
		if ( headframeFile == null )
			throw new NullPointerException ( "headframeFile == null" );

		this.headframeFile = headframeFile;
	}

	public void setHeadframeFile(String headframeFilePath ) {
		if ( headframeFilePath == null )
			throw new NullPointerException ( "headframeFilePath == null" );

		this.headframeFile = PlatformManager.fileFromLocalPath( headframeFilePath );
	}

	public boolean getOverrideUserProp() {
		return overrideUserProp;
	}

	public void setOverrideUserProp(boolean overrideUserProp) {
		this.overrideUserProp = overrideUserProp;
	}

	public boolean getMergeFrameLocators() {
		return mergeFrameLocators;
	}

	public void setMergeFrameLocators(boolean mergeFrameLocators) {
		this.mergeFrameLocators = mergeFrameLocators;
	}

	public boolean getMergeRestrictions() {
		return mergeRestrictions;
	}

	public void setMergeRestrictions(boolean mergeRestrictions) {
		this.mergeRestrictions = mergeRestrictions;
	}

	public Set<String> getStorageServers() {
		return storageServers;
	}

	public void setStorageServers( Set<String> storageServers ) {
		if ( storageServers == null)
			throw new NullPointerException ( "storageServers == null" );

		// Copies the set, so later changes to the caller's set do not reach the command; the
		// getter hands out this internal copy itself.
		this.storageServers = new HashSet<String>( storageServers );
	}

	public boolean getUseStorageServers() {
		return useStorageServers;
	}

	public void setUseStorageServers( boolean useStorageServers ) {
		this.useStorageServers = useStorageServers;
	}

	public Map< PropertyKey, ? > getMobAttributes () {
		// Wraps the stored map in a read-only view; since setMobAttributes keeps the caller's map
		// without copying, changes made through the caller's own reference still show up here.
		return Collections.unmodifiableMap ( mobAttributes );
	}

	public void setMobAttributes ( Map< PropertyKey, ? > mobAttributes ) {
		if ( mobAttributes == null )
			throw new NullPointerException ( "mobAttributes == null" );

		// Stores the caller's map as given.
		this.mobAttributes = mobAttributes;
	}

	public boolean getUpdatePrincipalMobOnly() {
		return updatePrincipalMobOnly;
	}

	public void setUpdatePrincipalMobOnly(boolean updatePrincipalMobOnly) {
		this.updatePrincipalMobOnly = updatePrincipalMobOnly;
	}

	public boolean isReferencedMob() {
		return referencedMob;
	}

	public void setReferencedMob(boolean referencedMob) {
		this.referencedMob = referencedMob;
	}

	public boolean isAMAMob() {
		return this.amaMob;
	}

	public void setAMAMob(boolean amaMob) {
		this.amaMob = amaMob;
	}

	public void setSuppressVersioning(boolean suppressVersioning) {
		this.suppressVersioning = suppressVersioning;
	}

	/**
	 * @return True if versioning is disabled for the current Check In MOB.
	 */
	public boolean isSuppressVersioning() {
		return suppressVersioning;
	}

	@Override
	protected AbstractVisitorCommand<List<net.lorrerel.JXDK.LinkNode>> internalCommand() {
		return new AbstractVisitorCommand<List<net.lorrerel.JXDK.LinkNode>>() {

			@Override
			public void visitVersionControlFolder( VersionControlFolderNode node )
			throws CommandFailedException, OperationVetoException {

				// Every option is read through its getter, so the mob attributes reach the request
				// as a read-only view.
				List<LinkNode> linkNodes = accessor().requests( node ).checkInMob()
				    .checkInType( getCheckInType() )
				    .useStorageServers( getUseStorageServers() )
				    .storageServers( getStorageServers() )
				    .container( node )
				    .binaryFile( getBinaryFile() )
				    .headframeFile( getHeadframeFile() )
				    .overrideUserProp( getOverrideUserProp() )
				    .mergeFrameLocators ( getMergeFrameLocators() )
				    .mergeRestrictions( getMergeRestrictions() )
				    .mobAttributes ( getMobAttributes() )
				    .updatePrincipalMobOnly( getUpdatePrincipalMobOnly() )
				    .referencedMob ( isReferencedMob() )
				    .amaMob( isAMAMob() )
				    .suppressVersioning(isSuppressVersioning())
				    .execute().linkNodes();

				// The link nodes from the response become the value that execute returns.
				setResult(linkNodes);
			}
		};
	}

	
}
