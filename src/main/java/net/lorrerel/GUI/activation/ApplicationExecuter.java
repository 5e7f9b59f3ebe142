package net.lorrerel.GUI.activation;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.activation.CommandObject;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**Handles the execution of commands which are applications.
 *
 */
public class ApplicationExecuter implements CommandObject {

	protected String verb;

	protected DataHandler dataHandler;

	protected String args;

	public ApplicationExecuter() {
	}

	public ApplicationExecuter(String args) {
		this.args = args;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.activation.CommandObject#setCommandContext(java.lang.String,
	 *      javax.activation.DataHandler)
	 */
	public void setCommandContext(String verb, DataHandler dataHandler) throws IOException {
		this.verb = verb;
		this.dataHandler = dataHandler;

		// The data source type decides how the files are obtained. Node sources are resolved to
		// local files first, while plain files are used directly.
		if (dataHandler.getDataSource() instanceof NodeMimeTypeDataSource) {
			NodeMimeTypeDataSource dataSource = (NodeMimeTypeDataSource) dataHandler.getDataSource();
			Node[] nodes = new Node[] { dataSource.getNode() };
			execute(nodes);
		} else if (dataHandler.getDataSource() instanceof MultipleNodesMimeTypeDataSource) {
			MultipleNodesMimeTypeDataSource dataSource = (MultipleNodesMimeTypeDataSource) dataHandler
.getDataSource();
			execute(dataSource.getNodes());
		} else if (dataHandler.getDataSource() instanceof MultipleFilesDataSource) {
			File[] files = ((MultipleFilesDataSource) dataHandler.getDataSource()).getFiles();
			if (args == null || args.length() == 0) {
				PlatformFile[] platformFiles = new PlatformFile[files.length];
				for (int i = 0; i < files.length; i++) {
					platformFiles[i] = PlatformManager.fileFromLocalPath(files[i].getPath());
				}
				execute(platformFiles);
			} else {
				execute(files);
			}
		} else if (dataHandler.getDataSource() instanceof FileDataSource) {
			FileDataSource dataSource = (FileDataSource) dataHandler.getDataSource();
			// Without args, the file is opened by the platform's native editor. With args, only
			// its path is substituted into the command line.
			if (args == null || args.length() == 0) {
				execute(new PlatformFile[] { PlatformManager.fileFromLocalPath(dataSource.getFile().getPath()) });
			} else { // pass the filename path not content if args exist
				execute(new String[] { dataSource.getFile().getPath() });
			}
		} else {
			throw new IllegalArgumentException(GuiLocalization.getInstance().getString(
					"net.lorrerel.GUI.activation.ApplicationExecuter.setCommandContext.errorMessage"));
		}

	}

	private void execute(Node[] nodes) throws IOException {
		if (nodes == null || nodes.length == 0)
			throw new IllegalArgumentException("Nodes must be non null and at least a length of one.");
		try {
			ResponseHandler responseHandler = new ResponseHandler();
			PlatformFile[] files;
			files = ActivationUtilities.getFiles(responseHandler, nodes);
			// The args decide the launch path here too: native edit without args, or a command
			// line built from absolute paths with args.
			if (args == null || args.length() == 0) {
				execute(files);
			} else {
				String[] fileNames = new String[files.length];
				for (int i = 0; i < files.length; i++) {
					fileNames[i] = files[i].getAbsolutePath();
				}
				execute(fileNames);
			}
		} catch (CommandFailedException ex) {
			// An underlying IOException is rethrown unwrapped so callers see the original I/O
			// error.
			if (ex.getCause() instanceof IOException) throw (IOException) ex.getCause();
			IOException ioe = new IOException(ex.getMessage());
			ioe.initCause(ex);
			throw ioe;

		} catch (OperationVetoException ex) {
			IOException ioe = new IOException(ex.getMessage());
			ioe.initCause(ex);
			throw ioe;
		}
	}

	private void execute(PlatformFile[] files) throws IOException {

		// use native platform file edit if possible
		if (PlatformManager.supportsFileEdit()) {
			// we can launch the files so do it!
			for (int i = 0; i < files.length; i++) {
				// Each file is opened separately by the platform editor. No process handle is
				// returned.
				files[i].edit();
			}
		} else {
			throw new IOException(GuiLocalization.getInstance().getString(
					"net.lorrerel.GUI.activation.ApplicationExecuter.execute.errorMessage.nativeEdit")) {
				private static final long serialVersionUID = 1L;

				public String getLocalizedMessage() {
					return GuiLocalization.getInstance().formatMessage(
							"net.lorrerel.GUI.activation.NoApplicationAvailable", new Object[] { "view" });
				}
			};
		}
	}

	private Process execute(File[] files) throws IOException {
		String[] fileNames = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			fileNames[i] = files[i].getAbsolutePath();
		}
		return execute(fileNames);
	}

	private Process execute(String[] fileNames) throws IOException {
		// A null args means there is no external application configured for this verb, so it is
		// reported as unavailable.
		if (args == null) {
			throw new IOException(GuiLocalization.getInstance().getString(
					"net.lorrerel.GUI.activation.ApplicationExecuter.execute.errorMessage.operation")) {
				private static final long serialVersionUID = 1L;

				public String getLocalizedMessage() {
					return GuiLocalization.getInstance().formatMessage(
							"net.lorrerel.GUI.activation.NoApplicationAvailable", new Object[] { verb });
				}
			};
		}

		//if the passed params do not explicitly say what to do with fileNames [0...]
		//attach them to the end

		//We do this regardless of the number of files we have been asked to handle!
		if (args.indexOf('{') < 0 && args.indexOf('}') < 0) {
			StringBuffer sb = new StringBuffer(args);
			for (int i = 0; i < fileNames.length; i++) {
				sb.append(" \"{" + i + "}\"");
			}
			args = sb.toString();
		}

		//parse the arguments string ourselves to cater for when
		//a path to an application has an embedded space in it - which is pretty much
		//guaranteed to be the case becase of Windows='Program Files'....
		String formattedArgs = MessageFormat.format(args, (Object[]) fileNames);
		// The string is split by hand rather than by exec(String) so that quoted paths containing
		// spaces stay as single arguments.
		String[] argsArray = parseApplicationArguments(formattedArgs);

		try {
			return Runtime.getRuntime().exec(argsArray);
		} catch (IOException e) {
			IOException ioe = new IOException(GuiLocalization.getInstance().formatMessage(
					"net.lorrerel.GUI.activation.ApplicationExecutionFailed", new Object[] { argsArray[0] }));
			ioe.initCause(e);
			throw ioe;
		}
	}

	/*
	 * Strips double quoted string from string of space delimited arguments i.e.
	 * a b "c" "e" f g -> a b c e f g Note: the '"' are removed.
	 */
	static String[] parseApplicationArguments(String args) {
		ArrayList<String> argList = new ArrayList<String>();
		for (int i = 0; i < args.length();) {
			// Only the space character separates arguments. Tabs and other whitespace become part
			// of an argument.
			if (args.charAt(i) == ' ') {// n.b. just whitespace doesn't work here!
				i++;// we skip to the next non-whitespace char
			} else if (args.charAt(i) == '\"') {// we search till the next '\"'
				// we try to find a matching '\"'
				int j = args.indexOf('\"', i + 1);
				// An unclosed quote takes the rest of the string as one argument.
				if (j == -1) {
					j = args.length();
				}
				argList.add(args.substring(i + 1, j));
				i = j + 1; // we skip to the next char after the '\"'
			} else {// we search till the next whitespace then
				int j = args.indexOf(' ', i);
				if (j == -1) { // if we get to the end we add till there
					j = args.length();
				}
				argList.add(args.substring(i, j));
				// Runs of spaces are safe because the skip branch consumes them one at a time. A
				// quote in the middle of a word is kept as a literal character.
				i = j + 1; // we skip to the next non-whitespace char
			}
		}
		return argList.toArray(new String[argList.size()]);
	}

	/*
	  (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return verb;
	}

}
