/*
 * Holds the options for fetching the latest version of files below a node, and runs the fetch by
 * handing itself to a visitor that walks the node tree. Construction loads the update policy, CRLF
 * conversion and file time policy from the shared Settings. The two overwrite policies come from
 * Settings only when initFromSettings is called, and writeToSettings stores all five of these
 * back. The cloaked-item and bundle policies start at ASK and change only through their setters.
 * Every policy setter rejects null with a NullPointerException.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.LocalFileRecursionParam;
import net.lorrerel.JXDK.params.PersistentParam;
import net.lorrerel.JXDK.visitors.GetLatestVersionVisitor;
import net.lorrerel.common.Settings;

public class GetLatestVersionCommand extends LocalFileRecursionParam
    implements PersistentParam, Command<Void>
{
    private UpdatePolicy updatePolicy;
    private boolean convertCRLF;
    /**
     * Recursion is on by default and is reported to LocalFileRecursionParam through the
     * isRecursionEnabled override.
     */
    private boolean recursionEnabled = true;
    /**
     * ASK here is only the starting value; initFromSettings replaces it, and when no value is
     * stored it falls back to SKIP for checked-out files and ASK for writable ones.
     */
    private OverwritePolicy overwriteCheckedOut = OverwritePolicy.ASK;
    private OverwritePolicy overwriteWritable = OverwritePolicy.ASK;
    private FileTimePolicy fileTimePolicy;
    /**
     * These two policies are neither read in initFromSettings nor written in writeToSettings, so
     * every new command starts them at ASK.
     */
    private CloakedItemsPolicy cloakedItemsPolicy = CloakedItemsPolicy.ASK;
    private BundleOverwritePolicy bundleOverwritePolicy = BundleOverwritePolicy.ASK;
    
    protected GetLatestVersionCommand() {
        initPersistentSettings();
    }
    
    public static GetLatestVersionCommand create() {
        GetLatestVersionCommand cmd =
        	CommandFactory.getInstance().createParam(GetLatestVersionCommand.class);
        // Re-reads the persisted values on the instance the factory returned, so update, CRLF and
        // file-time settings reflect Settings as of the moment create returns.
        cmd.initPersistentSettings();
        return cmd;
    }

    private void initPersistentSettings() {
		Settings settings = Settings.getInstance();
		convertCRLF = CommandSettingUtilities.getConvertCRLF();
        // A stored true for useSmartGet gives SMART_GET; false or a missing key gives
        // CHECK_FOR_UPDATE. Because writeToSettings saves only whether the policy equals
        // SMART_GET, any other policy is read back as CHECK_FOR_UPDATE.
        updatePolicy = settings.getBoolean("net.lorrerel.JXDK.VersionControl.useSmartGet", false) ?
            UpdatePolicy.SMART_GET : UpdatePolicy.CHECK_FOR_UPDATE;
        fileTimePolicy = CommandSettingUtilities.getFileTimePolicy();
	}
	
	public UpdatePolicy getUpdatePolicy() {
		return updatePolicy;
	}

	public void setUpdatePolicy(UpdatePolicy updatePolicy) {
        if(updatePolicy==null)
            throw new NullPointerException("updatePolicy");
		this.updatePolicy = updatePolicy;
	}
	


	public boolean getConvertCRLF() {
		return convertCRLF;
	}

	public void setConvertCRLF(boolean convertCRLF) {
		this.convertCRLF = convertCRLF;
	}
	
    
    public OverwritePolicy getOverwriteCheckedOut() {
        return overwriteCheckedOut;
    }

    public void setOverwriteCheckedOut(OverwritePolicy overwriteCheckedOut) {
        if(overwriteCheckedOut==null) throw new NullPointerException();
        this.overwriteCheckedOut = overwriteCheckedOut;
    }

    public OverwritePolicy getOverwriteWritable() {
        return overwriteWritable;
    }

    public void setOverwriteWritable(OverwritePolicy overwriteWritable) {
        if(overwriteWritable==null) throw new NullPointerException();
        this.overwriteWritable = overwriteWritable;
    }


	public FileTimePolicy getFileTimePolicy() {
		return fileTimePolicy;
	}

	public void setFileTimePolicy(FileTimePolicy fileTimePolicy) {
        if(fileTimePolicy==null) throw new NullPointerException();
		this.fileTimePolicy = fileTimePolicy;
	}

	
	public CloakedItemsPolicy getCloakedItemsPolicy() {
		return cloakedItemsPolicy;
	}

	public void setCloakedItemsPolicy(CloakedItemsPolicy cloakedItemsPolicy) {
        if( cloakedItemsPolicy==null )
            throw new NullPointerException();
		this.cloakedItemsPolicy = cloakedItemsPolicy;
	}

    
    public BundleOverwritePolicy getBundleOverwritePolicy() {
        return bundleOverwritePolicy;
    }
    
    public void setBundleOverwritePolicy(BundleOverwritePolicy bundleOverwritePolicy) {
        if( bundleOverwritePolicy==null )
            throw new NullPointerException();

        this.bundleOverwritePolicy = bundleOverwritePolicy;
    }

    public void setRecursionEnabled(boolean recursionEnabled) {
        this.recursionEnabled = recursionEnabled;
    }

    @Override
    public boolean isRecursionEnabled() {
        return recursionEnabled;
    }

    /**
     * The constructor does not call this, so callers must call it explicitly to load the stored
     * overwrite policies. Otherwise both stay at ASK.
     */
    public void initFromSettings() {
		Settings settings = Settings.getInstance();
		overwriteCheckedOut = settings.get(
            OverwritePolicy.class, "net.lorrerel.JXDK.params.GetLatestVersionParam.overwriteCheckedOut",
            OverwritePolicy.SKIP);
		overwriteWritable = settings.get(
            OverwritePolicy.class, "net.lorrerel.JXDK.params.GetLatestVersionParam.overwriteWritable",
            OverwritePolicy.ASK);
	}
	
	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.params.PersistentParam#writeToSettings()
	 */
	public void writeToSettings() {
		// Only update policy, both overwrite policies, CRLF conversion and file time policy are
		// persisted; recursion, cloaked-item and bundle policies are not saved.
		Settings settings = Settings.getInstance();
		settings.set("net.lorrerel.JXDK.VersionControl.useSmartGet",
		    updatePolicy==UpdatePolicy.SMART_GET);
		
		settings.set("net.lorrerel.JXDK.params.GetLatestVersionParam.overwriteCheckedOut",
				overwriteCheckedOut);
		
		settings.set("net.lorrerel.JXDK.params.GetLatestVersionParam.overwriteWritable",
				overwriteWritable);
		
		CommandSettingUtilities.writeConvertCRLF(convertCRLF);
		CommandSettingUtilities.writeFileTimePolicy(fileTimePolicy);
	}

    /**
     * The work is done as a side effect of the visitor, so the Void result is always null.
     */
    public Void execute(ResponseHandler handler, Node node) throws CommandFailedException,
        OperationVetoException
    {
        executeGetLatestVersion(handler, node);
        return null;
    }

    public void executeGetLatestVersion(ResponseHandler handler, Node node) throws CommandFailedException,
        OperationVetoException
    {
        // The visitor receives this command itself and reads its policies during the walk;
        // node.accept dispatches to the visit method for the node's concrete type.
        GetLatestVersionVisitor visitor = CommandVisitorAccessor.instance().
			createGetLatestVersionVisitor(handler, this);
        node.accept( visitor );
    }
}
