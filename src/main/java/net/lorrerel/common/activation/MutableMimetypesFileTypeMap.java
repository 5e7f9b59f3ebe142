/*
 * Maps file names to MIME types by their extension, using one map from extension to type. The
 * constructor fills it from an optional file in which each line gives a type followed by its
 * extensions. Every type is also mapped to itself, which keeps types without extensions listed,
 * and getMimetypeFileTypeMappings filters those self-entries out again. setMimetypeFileMappings
 * and read change the map and fire an "updated" event to registered listeners. read then writes
 * the whole map back to the file through store and write.
 */
package net.lorrerel.common.activation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.ToStringHelper;

public class MutableMimetypesFileTypeMap extends ScannableMimetypesFileTypeMap
		implements Cloneable {

	private static final Logger LOG = Logger
			.getLogger(MutableMimetypesFileTypeMap.class.getName());

	public static final String DIRECTORYMIMETYPE = "x-directory/normal";
	public static final String DEFAULTMIMETYPE = "application/octet-stream";

	private final String filename;
	// maps an extension (key) to the mime type (value)
	private Map<String, String> extensionMap = new HashMap<String, String>();

	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(
			this);

	public MutableMimetypesFileTypeMap(final String filename) {
		this.filename = filename;
		if (filename != null) {
			// A missing file leaves the map empty; other read errors are logged, and lines already
			// read stay mapped.
			try {
				final FileInputStream in = new FileInputStream(filename);
				try {
					read(in);
				} finally {
					in.close();
				}
			} catch (FileNotFoundException ex) {
			} catch (IOException e) {
				LOG.log(Level.WARNING, "Failed to load " + filename, e);
			}
		}
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		this.propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		this.propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public PropertyChangeListener[] getPropertyChangeListeners() {
		return this.propertyChangeSupport.getPropertyChangeListeners();
	}

	protected void firePropertyChange() {
		// Old and new values are both null, which PropertyChangeSupport does not treat as equal,
		// so every call reaches the listeners.
		this.propertyChangeSupport.firePropertyChange("updated", null, null);
	}

	public String getContentType(final String file) {
		return getContentType(new File(file));
	}

	public String getContentType(final File file) {
		// Checks the file system, so a path to an existing directory gets the directory type
		// whatever its name.
		if (file.isDirectory()) {
			return DIRECTORYMIMETYPE;
		} else {
			String filename = file.getName();
			// The extension is the text after the last dot and is matched case-sensitively:
			// archive.tar.gz looks up gz, .profile looks up profile, and README, with no dot, gets
			// the default type.
			int extensionStart = filename.lastIndexOf('.');
			if (extensionStart >= 0) {
				String mimeType = this.extensionMap.get(filename.substring(extensionStart + 1));
				if (mimeType != null) {
					return mimeType;
				}
			}
		}
		return DEFAULTMIMETYPE;
	}

	public void setMimetypeFileMappings(final String mimeType,
			final Set<String> extensions) {

		// Clearing first drops every extension of this type and its self-mapping, so a null set
		// removes the type entirely.
		removeAllMimeTypeFileMappings(mimeType);
		if (extensions != null) {
			// map the mimetype, too
			this.extensionMap.put(mimeType, mimeType);
			// then map all extensions
			for (final String extension : extensions) {
				// An extension already mapped to another type moves to this one.
				this.extensionMap.put(extension, mimeType);
			}
		}
		firePropertyChange();
	}

	public Set<String> getMimetypes() {
		Set<String> mimeTypes = new HashSet<String>();
		mimeTypes.addAll(this.extensionMap.values());
		return mimeTypes;
	}

	public Set<String> getMimetypeFileTypeMappings(final String mimeType) {
		Set<String> set = new HashSet<String>();
		for (Map.Entry<String, String> entry : this.extensionMap.entrySet()) {
			// this is also mapped in the mimetype list
			if (mimeType.equals(entry.getValue()) && !mimeType.equals(entry.getKey())) {
				set.add(entry.getKey());
			}
		}
		return set;
	}
	
	private void removeAllMimeTypeFileMappings(final String mimeType) {
		for (Iterator<Map.Entry<String, String>> i = this.extensionMap.entrySet()
				.iterator(); i.hasNext();) {
			Map.Entry<String, String> entry = i.next();
			if (mimeType.equals(entry.getValue())) {
				i.remove();
			}

		}
	}
	
	public void read(final InputStream in) throws IOException {
		final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String s = reader.readLine();
		while (s != null) {
			// comment and empty lines are ignored
			if (s.trim().length() != 0 && s.charAt(0) != '#') {
				final StringTokenizer st = new StringTokenizer(s);
				if (st.hasMoreTokens()) {
					// Tokens are split on whitespace, so text/html html htm maps html and htm to
					// text/html, and a later line naming the same extension overrides the earlier
					// one.
					String mimeType = st.nextToken();
					// map the mimetype, too
					this.extensionMap.put(mimeType, mimeType);
					// then map all extensions
					while (st.hasMoreTokens()) {
						this.extensionMap.put(st.nextToken(), mimeType);
					}
				}
			}
			s = reader.readLine();
		}
		firePropertyChange();
		// When a filename is set, the file is rewritten at once in this map's layout, so the
		// constructor's load stores it again.
		store();
	}

	public void store() throws IOException {
		if (filename != null) {
			final OutputStream out = new FileOutputStream(filename);
			try {
				write(out);
			} finally {
				out.close();
			}
		}
	}
	
	public void write(final OutputStream out) {
		
		// Uses the platform default charset, the same one the reader in read uses.
		final PrintWriter writer = new PrintWriter(out);
		
		final Set<String> mimeTypes = getMimetypes();
		for (final String mimeType : mimeTypes) {
			
			StringBuilder sb = new StringBuilder();
			final Set<String> fileMappings = getMimetypeFileTypeMappings(mimeType);
			for (final String fileMapping : fileMappings) {
				sb.append(" ").append(fileMapping);
			}
			
			// A type with no extensions is written on a line by itself, which read maps only to
			// itself; lines follow HashSet order.
			writer.println(mimeType + sb.toString());
		}
		writer.flush();
	}

	/**
	 * Returns a deep copy of this instance.
	 * 
	 * @return a deep copy of this instance.
	 */
	public MutableMimetypesFileTypeMap clone() {
		try {
			MutableMimetypesFileTypeMap result = (MutableMimetypesFileTypeMap) super
					.clone();
			// A separate copy of the map keeps later changes to either instance apart, and its
			// keys and values are immutable strings.
			result.extensionMap = new HashMap<String, String>(this.extensionMap);

			// Listeners are not carried over to the clone, and its events name the clone as their
			// source.
			result.propertyChangeSupport = new PropertyChangeSupport(result);

			return result;

		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * 
	 * Returns a string representation of this instance.
	 * 
	 * @return a string representation of this instance.
	 */
	public String toString() {
		final ToStringHelper toStringHelper = new ToStringHelper(this);
		toStringHelper.append("filename", this.filename);
		toStringHelper.append("extensionMap", this.extensionMap);
		return toStringHelper.toString();
	}
}
