/*
 * Adapts a jcifs SmbFile to java.io.File so a Swing file chooser can browse SMB shares through
 * plain File calls. Every remote query is wrapped in an SmbOperation and run by execute(). execute
 * first walks the parent chain to stop on a cancelled context or an earlier cancelled login. It
 * then reports SMBOPERATION busy/idle to listeners on the Swing thread. On an authentication
 * failure it retries with credentials cached in a static list, then prompts the user, and caches
 * any prompted credentials that work. Most File methods log IOException and return a fallback
 * value.
 */
package net.lorrerel.GUI.dialogs.jcifs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.Log;
import net.lorrerel.common.WeakEventListenerList;

public class JCifsFile extends File {

	/**
	 * Returned by listFiles when login is cancelled; a real listing gets a freshly built array, so
	 * callers can tell the two apart by identity.
	 */
	public static final File[] FOLDER_AUTH_CANCELLED = new File[0];

	/**
	 * The same marker for list(), returned instead of null when login is cancelled.
	 */
	public static final String[] FOLDER_NAMES_AUTH_CANCELLED = new String[0];

	public static class JCifsAuthException extends IOException {

		/**
		 * Only execute creates this, either when the password prompt returns nothing or when an
		 * ancestor's login was already cancelled.
		 */
		private JCifsAuthException() {
			super("Authentication was cancelled by user.");
		}
	}

	private static final long serialVersionUID = 3257283647471104050L;

	public static final String JCIFSROOTURL = "smb://";

	/** Name of the property fired around each SMB operation */
	public static final String SMBOPERATION = "SmbOperation";

	/**
	 * How long, in milliseconds, exists() reuses its last answer before asking the server again.
	 */
	private static final long CACHINGTIME = 5000;//5 seconds

	/** Authentications that succeeded before, tried again on auth failures */
	private static final ArrayList ntlmPasswordAuthentications = new ArrayList();

	/** Collection object containing listeners to notify */
	private static final WeakEventListenerList listenerList = new WeakEventListenerList();

	/**
	 * One remote call handed to execute; it may run several times with different SmbFile instances
	 * while credentials are retried, and returns a boxed result or null.
	 */
	abstract static class SmbOperation {

		abstract Object execute(SmbFile smbFile) throws SmbException;
	}

	public static String toSMBPath(String uncPath) {
		String url = "smb:" + uncPath.replace('\\', '/');
		return url;
	}

	/**
	 * JCifsFileChooser registers itself here only while its dialog is showing.
	 */
	public static void addWeakPropertyChangeListener(final PropertyChangeListener l) {
		listenerList.add(PropertyChangeListener.class, l);
	}

	public static void removeWeakPropertyChangeListener(final PropertyChangeListener l) {
		listenerList.remove(PropertyChangeListener.class, l);
	}

	static {
		Config.registerSmbURLHandler();
		try {
			new URL(JCIFSROOTURL);
		} catch (final Throwable e) {
			//Ignored
		}
	}

	/**
	 * The listener array is captured on the calling thread, but delivery is deferred to the Swing
	 * thread; each event uses the class object as source and null as old value.
	 */
	protected static void firePropertyChangeEvent(final String key, final boolean b) {
		final PropertyChangeListener[] listeners =
			listenerList.getListeners(PropertyChangeListener.class);
		SwingTask.invokeLater(new Runnable() {

			@Override
			public void run() {
				for(int i = 0; i < listeners.length; i++) {
					listeners[i].propertyChange(new PropertyChangeEvent(JCifsFile.class, key, null, b));
				}
			}
		});
	}

	/**
	 * Cancellation flag shared by a file and the children it lists; once set, execute returns null
	 * for any file whose parent chain reaches it.
	 */
	public static class OperationContext {

		public volatile boolean isCancelled = false;
	}

	private volatile JCifsFile parent;

	private volatile SmbFile smbFile;

	/**
	 * Expiry time for the cached exists value, in epoch milliseconds; starting at 0 makes the
	 * first call query the server.
	 */
	private volatile long existsTimestamp;

	private boolean exists = false;

	/**
	 * Set when the user dismisses the password prompt for this file; nothing in this class clears
	 * it. Afterwards execute throws JCifsAuthException for this file and its descendants without
	 * contacting the server.
	 */
	private volatile boolean authCancelled;

	private final OperationContext opContext;

	public JCifsFile(final String url, final OperationContext opContext) throws MalformedURLException {
		this(null, new SmbFile(url), opContext);
	}

	public JCifsFile(final URL url, final OperationContext opContext) {
		this(null, url, opContext);
	}

	public JCifsFile(final JCifsFile parent, final URL url, final OperationContext opContext) {
		// File's own path is left empty; every path method is overridden to read from smbFile.
		super("");
		this.parent = parent;
		this.smbFile = new SmbFile(url);
		this.opContext = opContext;
	}

	public JCifsFile(final JCifsFile parent, final SmbFile smbFile, final OperationContext opContext) {
		super("");
		this.parent = parent;
		this.smbFile = smbFile;
		this.opContext = opContext;
	}

	public JCifsFile(final JCifsFile parent, final String child, final OperationContext opContext) throws IOException {
		super("");
		this.parent = parent;
		// The child is resolved against the parent's SmbFile, so parent must not be null.
		this.smbFile = new SmbFile(parent.smbFile, child);
		this.opContext = opContext;
	}

	public OperationContext getOperationContext() {
		return opContext;
	}

	@Override
	public boolean canRead() {
		try {
			final Boolean b = (Boolean)execute(new SmbOperation() {

				@Override
				Object execute(final SmbFile smbFile) throws SmbException {
					return smbFile.canRead();
				}
			});
			// execute returns null when the operation context is cancelled, which maps to false
			// here.
			return b == null ? false : b;
		} catch (final IOException e) {
			Log.write(e);
			return false;
		}
	}

	@Override
	public boolean canWrite() {
		try {
			final Boolean b = (Boolean)execute(new SmbOperation() {

				@Override
				Object execute(final SmbFile smbFile) throws SmbException {
					return smbFile.canWrite();
				}
			});
			return b == null ? false : b;
		} catch (final IOException e) {
			Log.write(e);
			return false;
		}
	}

	@Override
	public int compareTo(final File file) {
		// Ordering is plain string comparison of the SMB URLs.
		return getAbsolutePath().compareTo(file.getAbsolutePath());
	}

	@Override
	public boolean createNewFile() throws IOException {
		execute(new SmbOperation() {

			@Override
			Object execute(final SmbFile smbFile) throws SmbException {
				smbFile.createNewFile();
				return null;
			}
		});
		return true;
	}

	@Override
	public boolean delete() {
		try {
			execute(new SmbOperation() {

				@Override
				Object execute(final SmbFile smbFile) throws SmbException {
					smbFile.delete();
					return null;
				}
			});
			return true;
		} catch (final IOException e) {
			Log.write(e);
			return false;
		}
	}

	@Override
	public void deleteOnExit() {
		// Deletion on JVM exit is not offered for remote files.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean equals(final Object obj) {
		if(this == obj) {
			return true;
		}
		// Only objects of exactly the same class can be equal, and then only by canonical URL,
		// consistent with hashCode.
		if(obj == null || obj.getClass() != this.getClass()) {
			return false;
		}
		return ((JCifsFile)obj).getCanonicalPath().equals(this.getCanonicalPath());
	}

	@Override
	public boolean exists() {
		// Within the caching window the remote call is skipped entirely.
		if(existsTimestamp > System.currentTimeMillis()) {
			return exists;
		}
		try {
			final Boolean b = (Boolean)execute(new SmbOperation() {

				@Override
				Object execute(final SmbFile smbFile) throws SmbException {
					return smbFile.exists();
				}
			});
			if(b != null) {
				exists = b;
			} else {
				exists = false;
			}
		} catch (final JCifsAuthException e) {
			Log.write(e);
			exists = true;
		} catch (final IOException e) {
			Log.write(e);
			exists = false;
		}
		// Every outcome, errors included, is cached; a call at time 1000 reuses the result until
		// 6000.
		existsTimestamp = System.currentTimeMillis() + CACHINGTIME;
		return exists;
	}

	@Override
	public File getAbsoluteFile() {
		return this;
	}

	@Override
	public String getAbsolutePath() {
		return getCanonicalPath();
	}

	@Override
	public File getCanonicalFile() throws IOException {
		return this;
	}

	@Override
	public String getCanonicalPath() {
		final String authority = smbFile.getURL().getAuthority();
		//A null authority means it's the 'root' file
		if(authority != null) {
			return smbFile.getCanonicalPath();
		}
		@SuppressWarnings("unused")
		final String uncPath = smbFile.getUncPath();
		return JCIFSROOTURL;
	}

	@Override
	public String getName() {
		return smbFile.getName();
	}

	@Override
	public String getParent() {
		// A parent given at construction takes precedence over the one jcifs derives from the URL.
		if(parent != null) {
			return parent.getCanonicalPath();
		}
		if(getCanonicalPath().equals(JCIFSROOTURL)) {
			return null;
		}
		return smbFile.getParent();
	}

	@Override
	public File getParentFile() {
		if(this.parent != null) {
			return this.parent;
		}
		if(getCanonicalPath().equals(JCIFSROOTURL)) {
			return null;
		}
		try {
			final String parent = smbFile.getParent();
			if(parent == null) {
				return null;
			}
			// The rebuilt parent has no parent link of its own but shares this file's operation
			// context.
			return new JCifsFile(new URL(parent), opContext);
		} catch (final MalformedURLException e) {
			Log.write(e);
			return null;
		}
	}

	@Override
	public String getPath() {
		return getCanonicalPath();
	}

	@Override
	public int hashCode() {
		return getCanonicalPath().hashCode();
	}

	@Override
	public boolean isAbsolute() {
		// Paths here are always full SMB URLs, so they count as absolute.
		return true;
	}

	@Override
	public boolean isDirectory() {
		// A cached or fresh false from exists() avoids a second remote call.
		if(!exists()) {
			return false;
		}
		try {
			final Boolean isDirectory = (Boolean)execute(new SmbOperation() {

				@Override
				Object execute(final SmbFile smbFile) throws SmbException {
					return smbFile.isDirectory();
				}
			});
			//Be sure the SmbFile ends with a fileSeparatorChar
			if(isDirectory != null && isDirectory && !getCanonicalPath().endsWith("/")) {
				// jcifs resolves children against a directory only when its URL ends with '/', so
				// the SmbFile is rebuilt with the slash and the same principal; later operations
				// use the new instance.
				try {
					smbFile =
						new SmbFile(
							getCanonicalPath() + "/",
							(NtlmPasswordAuthentication)smbFile.getPrincipal());
				} catch (final MalformedURLException e) {
					Log.write(e);
				}
			}
			return isDirectory == null ? false : isDirectory;
		} catch (final IOException e) {
			Log.write(e);
			// Unlike isFile, an error here reports true, so the entry is treated as a directory.
			return true;
		}
	}

	@Override
	public boolean isFile() {
		if(!exists()) {
			return false;
		}
		try {
			final Boolean isFile = (Boolean)execute(new SmbOperation() {

				@Override
				Object execute(final SmbFile smbFile) throws SmbException {
					return smbFile.isFile();
				}
			});
			return isFile == null ? false : isFile;
		} catch (final IOException e) {
			Log.write(e);
			return false;
		}
	}

	@Override
	public boolean isHidden() {
		if(!exists()) {
			return false;
		}
		try {
			final Boolean b = (Boolean)execute(new SmbOperation() {

				@Override
				Object execute(final SmbFile smbFile) throws SmbException {
					// Share names ending in "$", such as administrative shares, are treated as
					// hidden in addition to the server's own hidden flag.
					return smbFile.isHidden() || smbFile.getName().endsWith("$/");
				}
			});
			return b == null ? false : b;
		} catch (final IOException e) {
			Log.write(e);
			return false;
		}
	}

	@Override
	public long lastModified() {
		try {
			final Long l = (Long)execute(new SmbOperation() {

				@Override
				Object execute(final SmbFile smbFile) throws SmbException {
					return smbFile.lastModified();
				}
			});
			// 0 is returned both on a cancelled context and on any error, as java.io.File does for
			// an unknown time.
			return l == null ? 0 : l.longValue();
		} catch (final IOException e) {
			Log.write(e);
			return 0;
		}
	}

	@Override
	public long length() {
		try {
			final Long l = (Long)execute(new SmbOperation() {

				@Override
				Object execute(final SmbFile smbFile) throws SmbException {
					return smbFile.length();
				}
			});
			return l == null ? 0 : l.longValue();
		} catch (final IOException e) {
			Log.write(e);
			return 0;
		}
	}

	@Override
	public String[] list() {
		try {
			final String[] list = (String[])execute(new SmbOperation() {

				@Override
				Object execute(final SmbFile smbFile) throws SmbException {
					return smbFile.list();
				}
			});
			// A cancelled context makes this null, the same as an error.
			return list;
		} catch (final JCifsAuthException e) {
			Log.write(e);
			return FOLDER_NAMES_AUTH_CANCELLED;
		} catch (final IOException e) {
			Log.write(e);
			return null;
		}
	}

	@Override
	public String[] list(final FilenameFilter filter) {
		// The filter is not applied; every name is returned.
		return list();
	}

	@Override
	public File[] listFiles() {
		try {
			return listFilesOrThrow();
		} catch (final JCifsAuthException e) {
			Log.write(e);
			return FOLDER_AUTH_CANCELLED;
		} catch (final IOException e) {
			Log.write(e);
			return null;
		}
	}

	/**
	 * Each child gets this file as parent and shares its context, so a cancelled context or login
	 * on this file also stops work on the children.
	 */
	public File[] listFilesOrThrow() throws JCifsAuthException, IOException {
		return (File[])execute(new SmbOperation() {

			@Override
			Object execute(final SmbFile smbFile) throws SmbException {
				final SmbFile[] smbFiles = smbFile.listFiles();
				final File[] files = new File[smbFiles.length];
				for(int i = 0; i < smbFiles.length; i++) {
					files[i] = new JCifsFile(JCifsFile.this, smbFiles[i], opContext);
				}
				return files;
			}
		});
	}

	/**
	 * Adds one more entry for the named child after the listing, whether or not the server
	 * returned it; e.g. three listed entries give an array of four. Failing to build it is
	 * reported as an SmbException.
	 */
	public File[] listFilesOrThrow(final String unhideFile) throws JCifsAuthException,
			IOException {
		return (File[])execute(new SmbOperation() {

			@Override
			Object execute(final SmbFile smbFile) throws SmbException {
				final SmbFile[] smbFiles = smbFile.listFiles();
				final File[] files = new File[smbFiles.length + 1];
				for(int i = 0; i < smbFiles.length; i++) {
					files[i] = new JCifsFile(JCifsFile.this, smbFiles[i], opContext);
				}
				try {
					files[smbFiles.length] =
						new JCifsFile(JCifsFile.this, new SmbFile(smbFile, unhideFile), opContext);
				} catch(final Exception e) {
					throw new SmbException(0, false);
				}
				return files;
			}
		});
	}

	@Override
	public File[] listFiles(final FileFilter filter) {
		// The filter is not applied; every file is returned.
		return listFiles();
	}

	@Override
	public File[] listFiles(final FilenameFilter filter) {
		// The filter is not applied, as in listFiles(FileFilter).
		return listFiles();
	}

	@Override
	public boolean mkdir() {
		try {
			execute(new SmbOperation() {

				@Override
				Object execute(final SmbFile smbFile) throws SmbException {
					smbFile.mkdir();
					return null;
				}
			});
			return true;
		} catch (final IOException e) {
			Log.write(e);
			return false;
		}
	}

	@Override
	public boolean mkdirs() {
		try {
			execute(new SmbOperation() {

				@Override
				Object execute(final SmbFile smbFile) throws SmbException {
					smbFile.mkdirs();
					return null;
				}
			});
			return true;
		} catch (final IOException e) {
			Log.write(e);
			return false;
		}
	}

	@Override
	public boolean renameTo(final File dest) {
		// Only another SMB file can be a rename target; anything else returns false without
		// contacting the server.
		if(!(dest instanceof JCifsFile)) {
			return false;
		}
		try {
			execute(new SmbOperation() {

				@Override
				Object execute(final SmbFile smbFile) throws SmbException {
					smbFile.renameTo(((JCifsFile)dest).smbFile);
					return null;
				}
			});
			return true;
		} catch (final IOException e) {
			Log.write(e);
			return false;
		}
	}

	@Override
	public boolean setLastModified(final long time) {
		try {
			execute(new SmbOperation() {

				@Override
				Object execute(final SmbFile smbFile) throws SmbException {
					smbFile.setLastModified(time);
					return null;
				}
			});
			return true;
		} catch (final IOException e) {
			Log.write(e);
			return false;
		}
	}

	@Override
	public boolean setReadOnly() {
		try {
			execute(new SmbOperation() {

				@Override
				Object execute(final SmbFile smbFile) throws SmbException {
					smbFile.setReadOnly();
					return null;
				}
			});
			return true;
		} catch (final IOException e) {
			Log.write(e);
			return false;
		}
	}

	@Override
	public String toString() {
		return getCanonicalPath();
	}

	@Override
	public URI toURI() {
		try {
			// Any failure to parse the canonical URL as a URI is logged and yields null.
			return new URI(getCanonicalPath());
		} catch (final Exception e) {
			Log.write(e);
			return null;
		}
	}

	public SmbFile getSmbFile() {
		// Hands out a new SmbFile with the same URL and principal instead of the internal instance
		// that execute locks on.
		return new SmbFile(smbFile.getURL(), ((NtlmPasswordAuthentication)smbFile.getPrincipal()));
	}

	@Override
	public URL toURL() throws MalformedURLException {
		return smbFile.getURL();
	}

	public String toUncPath() throws IOException {
		return smbFile.getUncPath();
	}

	/**
	 * Runs the operation against the current SmbFile and returns its result, or null if a context
	 * in the parent chain is cancelled.
	 */
	Object execute(final SmbOperation smbOperation) throws IOException {
		JCifsFile node = this;
		// Checks run from this file up through each parent, so cancelling any ancestor stops the
		// operation before a busy event is fired.
		while(node != null) {
			if(node.getOperationContext() != null && node.getOperationContext().isCancelled) {
				return null;
			}
			if(node.authCancelled) {
				throw new JCifsAuthException();
			}
			node = node.parent;
		}
		// The busy event is fired only once the checks pass; the finally block always fires the
		// matching idle event.
		firePropertyChangeEvent(SMBOPERATION, true);
		try {
			// Calls on the same SmbFile instance are serialised.
			synchronized(smbFile) {
				return smbOperation.execute(smbFile);
			}
		} catch (final SmbAuthException e) {
			SmbAuthException authException = null;
			// Each cached credential is tried in insertion order; the first that works returns at
			// once, and the one that works stays in smbFile for later calls.
			synchronized(ntlmPasswordAuthentications) {
				final Iterator i = ntlmPasswordAuthentications.iterator();
				while(i.hasNext()) {
					final NtlmPasswordAuthentication auth = (NtlmPasswordAuthentication)i.next();
					smbFile = new SmbFile(smbFile.getURL(), auth);
					try {
						return smbOperation.execute(smbFile);
					} catch (final SmbAuthException retryException) {
						authException = retryException;
					}
				}
			}
			// Keeps prompting until credentials work or the context is cancelled; the last
			// authentication failure is passed along to the prompt.
			while(opContext == null || !opContext.isCancelled) {
				final NtlmPasswordAuthentication auth =
					JCifsFileSystemView.AuthenticatorHelper.requestNtlmPasswordAuthentication(
						smbFile.getURL().toString(),
						authException);
				// A null answer means the user cancelled, which cancels the shared context and
				// marks this file so later calls fail fast.
				if(auth == null) {
					if(opContext != null) {
						opContext.isCancelled = true;
					}
					authCancelled = true;
					throw new JCifsAuthException();
				}
				try {
					smbFile = new SmbFile(smbFile.getURL(), auth);
					final Object result = smbOperation.execute(smbFile);
					// Only prompted credentials that have just succeeded are cached for every
					// other instance to reuse.
					synchronized(ntlmPasswordAuthentications) {
						ntlmPasswordAuthentications.add(auth);
						return result;
					}
				} catch (final SmbAuthException retryException) {
					authException = retryException;
				}
			}
			// Reached only when the context was cancelled while prompting.
			return null;
		} finally {
			firePropertyChangeEvent(SMBOPERATION, false);
		}
	}

}
