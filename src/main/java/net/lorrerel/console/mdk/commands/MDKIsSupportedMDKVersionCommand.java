package net.lorrerel.console.mdk.commands;

import java.util.ArrayList;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.Version;

/**
 * This command checks if the given MDK version is compatible
 * with the version of the corresponding jXDK service provider.
 *
 */
public class MDKIsSupportedMDKVersionCommand implements Command, Param {
	/**
	 * Exact versions accepted besides any version that has the same major and minor number as the
	 * local jMDK.
	 */
	protected ArrayList supportedMDKVersions = null;
	private Version mdkVersion = null;

    /**
	     * Constructor for MDK Command
	     */    
	public MDKIsSupportedMDKVersionCommand() {
		this.supportedMDKVersions = new ArrayList();
		this.supportedMDKVersions.add(new Version(new int[] { 4, 5, 0, 0 }));
		this.supportedMDKVersions.add(new Version(new int[] { 4, 6, 0, 0 }));
		this.supportedMDKVersions.add(new Version(new int[] { 5, 0, 0, 0 }));
		this.supportedMDKVersions.add(new Version(new int[] { 6, 0, 0, 0 }));
	}

	public static MDKIsSupportedMDKVersionCommand create() {
		return CommandFactory.getInstance().createParam(MDKIsSupportedMDKVersionCommand.class);
	}

	public void setMDKVersion(String version) {
		this.mdkVersion = new Version(version);
	}

	public String getMDKVersion() {
	    // Throws NullPointerException if setMDKVersion has not been called.
	    return this.mdkVersion.toString();
	}

    /**
        * Executes the command by calling
        * {@link #executeMDKIsSupportedVersion(ResponseHandler, Node)} and returns its result.
        *
        * @param handler the handler instance which is used to receive return values
        *    and to listen to events
        * @param node the node which is the target of the command
        * @return true if the MDK version is supported by the server
        * @throws net.lorrerel.JXDK.CommandFailedException
        *    if an error during the execution occurred
        * @throws net.lorrerel.JXDK.OperationVetoException
        *    if the operation was vetoed
        */
    public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		return this.executeMDKIsSupportedVersion(handler, node);
	}

    /**
        * Checks if the supplied MDK version is supported by the server.
        *
        * @param handler      the optional response handler to listen for progress events of this
        *                     method call
        * @param node         the database node
        * @return true if the MDK version is supported by the server; otherwise false.
        * @throws net.lorrerel.JXDK.CommandFailedException if an error during the execution occurred
        * @throws net.lorrerel.JXDK.OperationVetoException if the operation was vetoed
        */
	public boolean executeMDKIsSupportedVersion(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		// if nobody provides an MDK version or the list of allowed versions we raise an exception
		if (this.mdkVersion == null) 
			throw new NullPointerException("mdkVersion is null");

		if (this.supportedMDKVersions == null) 
			throw new NullPointerException("supportedMDKVersions is null");
		
		
		// Same major and minor as the local jMDK is always accepted, whatever the last two
		// components are.
		if (this.isMajorMinorIdentical(this.mdkVersion, JXDKUtilities.getJMDKVersion()))
			return true;
		
		int numberOfVersions = this.supportedMDKVersions.size();
		for (int ver = 0; ver < numberOfVersions; ++ver) {
			Version supportedVersion = (Version) this.supportedMDKVersions.get(ver);
			// The version must equal a listed entry exactly; there is no range or "newer than"
			// check.
			if (this.mdkVersion.equals(supportedVersion))
				return true;
		}

		return false;
	}

	public Object clone() {
		MDKIsSupportedMDKVersionCommand cmd = new MDKIsSupportedMDKVersionCommand();
		cmd.mdkVersion = this.mdkVersion;
		// The clone gets its own copy of the list, so adding to the clone's list leaves the
		// original unchanged. The Version objects themselves are shared.
		cmd.supportedMDKVersions = new ArrayList(this.supportedMDKVersions);
		return cmd;
	}
	
	private boolean isMajorMinorIdentical(Version source, Version target) {
		return (source.getComponent(0) == target.getComponent(0) && source.getComponent(1) == target.getComponent(1));
	}
}
