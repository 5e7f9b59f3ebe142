package com.dratetro.workgroup.abplugins.commands;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.params.Param;

import org.jetbrains.annotations.NonNls;

/**
 * Command that opens the logger executable for the selected asset, reusing one shared process per
 * server and project. Process, watcher, timer and the last server and project are static, so every
 * instance shares one logger.
 */
public class LoggerViewCommand implements Command<Void>, Param
{
	private static final Logger LOG=Logger.getLogger(LoggerViewCommand.class.getName());    

	private static final String OPERATION_ID = LoggerViewCommand.class.getName();

	//The loggers fallback names
	private static final String LOGGER_NAME="AvidAssist.exe";
	private static final String LOGGER_FALLBACK_NAME="Logger.exe";


	//Command line switches
	private static final String WG5PATH_OPTION="-wg5Path";
	private static final String WG5CRYPTPASS_OPTION="-wg5CryptPass"; 
	private static final String WG5USER_OPTION="-wg5user";
	private static final String WG5DATABASE_OPTION="-wg5database";
	private static final String WG5SERVER_OPTION="-wg5server";

	/**
	 * Null until the first launch; afterwards tells whether the last started process is still
	 * alive.
	 */
	private static ProcWatcher mWatcher; 

	private static Process mProc;

	/**
	 * Recorded only when the process was still running right after launch; compared
	 * case-insensitively to decide whether to reuse it.
	 */
	private static String mPrevServer;
	private static String mPrevProject;

	private static Timer mTimer;

	/**
	 * Constructor
	 */
	protected LoggerViewCommand() {
		// Every construction and clone goes through here, so the shared heartbeat timer is created
		// at most once per class.
		checkTimer();
	}


	public static LoggerViewCommand create()
	{
        return CommandFactory.getInstance()
        	.createParam(LoggerViewCommand.class);
        
	}

	/**
	 * Creates and schedules the heartbeat timer if it does not exist yet.
	 */
	private void checkTimer()
	{
		if (mTimer == null)
		{
			// Daemon timer, so the heartbeat never keeps the JVM alive; first run is immediate,
			// then every 1000 ms.
			mTimer = new Timer(true);
			mTimer.schedule(new HeartbeatTask(), 0, 1000);
		}
	}

	
	
    
	public Void execute(ResponseHandler hdlr, Node nModel) throws CommandFailedException, OperationVetoException {
		hdlr.fireOperationEvent(nModel, OPERATION_ID, true, null, 3);
		ProjectNode prjNode = JXDKUtilities.getProjectNode(nModel);
		final String projectName = prjNode.getProjectName();
		final String serverName = prjNode.getServerName();
		UserAuthentification ua = prjNode.getAuthentification();
		final String username = ua.getUserName();
		final String password = ua.getEncryptedPassword();//NOTE: Encrypted PW is required
		final String id = nModel.getName();
		final DbNode parentNode = (DbNode)(nModel.getParent());
		final String parentPath = parentNode.getDbPath();
		// Three cases: no logger ever started, the last one has exited, or one is running and may
		// be reused if server and project match.
		if (mWatcher == null) { //Logger is not even running, start up.
			launch(serverName, projectName, username, password, parentPath, id);
		} else if (!mWatcher.isRunning()) { //Logger isn't running, launch
			launch(serverName, projectName, username, password, parentPath, id);
		} else { //Logger is running, check if we can reuse it
			// A new asset on the same server and project goes to the running process over stdin
			// instead of starting a second one.
			if (serverName.equalsIgnoreCase(mPrevServer) && projectName.equalsIgnoreCase(mPrevProject)) {
				//Reuse logger
				changeAsset(parentPath, id);
			} else {
				//User has selected a different server or project, shutdown previous logger
				shutdownLogger();
				launch(serverName, projectName, username, password, parentPath, id);
			}
		}

		hdlr.fireOperationEvent(nModel, OPERATION_ID, false);
		
		
		return null;
	}



	/**
	 * Shuts down the logger
	 * @throws CommandFailedException 
	 */
	private void shutdownLogger() throws CommandFailedException,
			OperationVetoException {
		try {
		//Construct message and send
		OutputStream stream = mProc.getOutputStream();
		OutputStreamWriter oStream = new OutputStreamWriter(stream);
		String msg = "shutdown\n";
		oStream.write(msg);
		LOG.log(Level.FINEST, "Sending command to logger: {0}", msg);
		oStream.close();
		} catch (IOException e) {
			throw new CommandFailedException(e);
		}
	}



	/**
	 * Changes the asset of a running Logger
	 * @param parentPath
	 * @param mobID
	 * @throws CommandFailedException 
	 */
	private void changeAsset(String parentPath, String mobID) throws CommandFailedException {
		try {
		//Construct message and send
		String msg = "asset ";
		msg += parentPath;
		msg += " ";
		msg += mobID;
		msg += "\n";
		
		sendCommand(msg);
		} catch (IOException e) {
			throw new CommandFailedException(e);
		}
	}



	/**
	 * Sends a command over stdin to the logger, all required message control sequences must
	 * be added by the calling method.  
	 * @param msg
	 * @throws IOException 
	 */
	private void sendCommand(@NonNls String msg) throws IOException {		
		// A new writer wraps the same stdin each call; flush is needed because the writer buffers
		// and nothing else would push the text out.
		OutputStream stream = mProc.getOutputStream();
		OutputStreamWriter oStream = new OutputStreamWriter(stream);		
		LOG.log(Level.FINEST, "Sending command to logger: {0}", msg);
		oStream.write(msg);
		oStream.flush();
	}






	/**
	 * Attempts to start the Logger with the given parameters
	 * @param server
	 * @param project
	 * @param user
	 * @param password
	 * @param parentPath
	 * @param mobID
	 * @throws CommandFailedException 
	 */
	private void launch(String server, String project, String user,
			String password, String parentPath, String mobID) throws CommandFailedException, OperationVetoException {
		try {
			// The primary executable name is tried first; on IOException the fallback name is used
			// with the same arguments.
			startLogger(LOGGER_NAME, server, project, user, password, parentPath, mobID);
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "Could not start Avid Assist, trying fallback.", e);
			try {
				startLogger(LOGGER_FALLBACK_NAME, server, project, user, password, parentPath, mobID);
			} catch (IOException ioe) {
				LOG.log(Level.SEVERE, "Could not start Avid Assist fallback.", ioe);
				// The reported error carries the first failure, not the fallback's.
				Object[] objects = {e};
				throw CommandFailedException.format(GuiLocalization.getInstance(), "com.dratetro.workgroup.actions.LoggerViewAction.logStartErr", objects);
			}
		}
	}



	/**
	 * Attempts to start the logger
	 * @param loggerName
	 * @param server
	 * @param project
	 * @param user
	 * @param password
	 * @param parentPath
	 * @param mobID
	 * @throws IOException
	 */
	private void startLogger(String loggerName, String server, String project,
			String user, String password, String parentPath, String mobID) throws IOException {
		// Order matters for the masking below: index 8 is the encrypted password (0 name, 1-2
		// server, 3-4 project, 5-6 user, 7-8 password).
		String[] commandArr = new String[]
    	{
    		loggerName, 
    		WG5SERVER_OPTION, server,
    		WG5DATABASE_OPTION, project,
    		WG5USER_OPTION, user,
    		WG5CRYPTPASS_OPTION, password,
    		WG5PATH_OPTION, parentPath,
    		mobID
    	};
    	
    	//if debug is enabled then print command line, with the password masked
    	if (LOG.isLoggable(Level.FINE)) {
    		// The clone is masked so the real array passed to exec keeps the password.
    		String[] logArr = commandArr.clone();
    		logArr[8] = "***";
    		LOG.log(Level.FINE, "Launching logger using the following command line: {0}", Arrays.toString(logArr));
    	}
    	
	
    	Runtime rt = Runtime.getRuntime();
    	mProc = rt.exec(commandArr);
    	
    	// any error message?
		StreamRedirector errorGobbler = new StreamRedirector(mProc.getErrorStream(), "ERR");            
		
		// any output?
		StreamRedirector outputGobbler = new StreamRedirector(mProc.getInputStream(), "OUT");
		
		// kickoff threads
		errorGobbler.start();
		outputGobbler.start();
		
		
		//watch the process in a separate thread to track whether the logger is running
		mWatcher = new ProcWatcher();
		// start(Process) sets the running flag before the thread starts, so the check below reads
		// true unless the process was already seen to end.
		mWatcher.start(mProc);
		
		//If it's still running, save project and server - this allows for reuse
		if (mWatcher.isRunning()) {
			mPrevServer = server;
			mPrevProject = project;
		}
	}



	/**
	 * Sends a heartbeat to the Logger, scheduled every second
	 */
	private void sendHeartbeat() {
		try {
			// Skips the heartbeat before any launch; after shutdownLogger closed stdin this write
			// fails and is only logged.
			if (mWatcher != null && mProc != null) {
				if (mWatcher.isRunning()) {
					sendCommand("lub dub\n");
				}
			}
			
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "", e);
		}
	}





	/**
	 * Copies each line of a child stream to standard out, prefixed with its type, until the stream
	 * ends.
	 */
	private static class StreamRedirector extends Thread
	{
	    InputStream is;
	    String type;
	    
	    StreamRedirector(InputStream is, String type)
	    {
	        this.is = is;
	        this.type = type;
	    }
	    
	    public void run()
	    {
	        try
	        {
	            InputStreamReader isr = new InputStreamReader(is);
	            BufferedReader br = new BufferedReader(isr);
	            String line = null;
	            while ( (line = br.readLine()) != null)
	                System.out.println(type + ">" + line);    
	            } catch (IOException ioe)
	              {
	                ioe.printStackTrace();  
	              }
	    }
	}
	
	/**
	 * A class for watching the lifetime of the logger psc and maintaining a reference
	 * to the running process (if any).
	 *
	 */
	private final static class ProcWatcher extends Thread
	{
		/**
		 * The process monitored by this thread
		 */
		Process mWatchedProc;
		
		/**
		 * Is the watched process running?
		 */
		boolean mIsRunning = false;
		
		/**
		 * Constructor - nothing done
		 */
		ProcWatcher() {
			;
		}
		
		/**
		 * Starts watching the given process
		 * @param proc
		 */
		public void start(Process proc)
		{
			mWatchedProc = proc;
			mIsRunning = true;
			// Calls Thread.start(), which runs run() below on the new thread.
			start();
		}
		
		public boolean isRunning()
		{
			return mIsRunning;
		}
	
		public void run()
		{
			try
			{
				mIsRunning = true;
				mWatchedProc.waitFor();
			} catch (InterruptedException ie)
			  {
				mIsRunning = false;
				ie.printStackTrace();
			  }		
			  mWatchedProc = null;
			  mIsRunning = false;
		}			
	}
	
	/**
	 * Inner class, so each task is tied to the instance that created the timer.
	 */
	private final class HeartbeatTask extends TimerTask {

		@Override
		public void run() {
			sendHeartbeat();
			
		}
		
	}
	
	@Override
	public Object clone() {
		try {
			LoggerViewCommand newCommand = (LoggerViewCommand) super.clone();
			// The clone shares the static timer; this only creates it if it is somehow still
			// missing.
			checkTimer();
			return newCommand;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError();//Shouldn't happen 
		}
	}
	
	
}
