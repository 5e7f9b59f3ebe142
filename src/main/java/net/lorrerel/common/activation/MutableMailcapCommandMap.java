/*
 * Keeps a table of commands per MIME type in memory, keyed by MIME type. Each entry holds that
 * type's mailcap parameters, and every parameter named x-java- plus a command maps that command to
 * a class name. The constructor loads the table from the given file when there is one, and read
 * and addMailcap turn mailcap lines into Mailcap entries, merging lines of the same type. Lookups
 * build new CommandInfo objects from those parameters on each call. Each mutator calls
 * firePropertyChange, and read and store write the whole table back to the file through write.
 */
package net.lorrerel.common.activation;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.CommandInfo;
import javax.activation.DataContentHandler;
import javax.activation.MailcapCommandMap;
import javax.activation.MimeTypeParameterList;
import javax.activation.MimeTypeParseException;

import net.lorrerel.common.ToStringHelper;

class MutableMailcapCommandMap extends MutableCommandMap {

	private static final Logger LOG = Logger.getLogger(MutableMailcapCommandMap.class
			.getName());

	private final String filename;
	/**
	 * Holds one entry per MIME type string, and keys are compared exactly, so text/plain and
	 * TEXT/PLAIN become separate entries.
	 */
	private Map<String, Mailcap> mailcaps = new HashMap<String, Mailcap>();

	public MutableMailcapCommandMap(final String filename) {
		this.filename = filename;
		if (filename != null) {
			// A missing file leaves the map empty; other read errors are logged, and any lines
			// parsed before the error stay in the map.
			try {
				final FileInputStream in = new FileInputStream(filename);
				try {
					read(in);
				} finally {
					in.close();
				}
			} catch (FileNotFoundException ex) {
				// do nothing, there is no file, like in the beginning
			} catch (IOException e) {
				LOG.log(Level.WARNING, "Failed to load " + filename, e);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.lorrerel.common.activation.MutableCommandMap#createDataContentHandler(java.lang.String)
	 */
	public DataContentHandler createDataContentHandler(final String mimeType) {
		// Ignores this map's entries, because each call asks a fresh default MailcapCommandMap, so
		// handlers come from the standard mailcap lookup and not from commands added here.
		return (new MailcapCommandMap()).createDataContentHandler(mimeType);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.lorrerel.common.activation.MutableCommandMap#getAllCommands(java.lang.String)
	 */
	public CommandInfo[] getAllCommands(final String mimeType) {
		final List<CommandInfo> list = new ArrayList<CommandInfo>();
		final Mailcap mailcap = this.mailcaps.get(mimeType);
		if (mailcap != null) {
			final Enumeration<?> e = mailcap.getParameterList().getNames();
			while (e.hasMoreElements()) {
				// Only parameters named "x-java-" (7 characters) plus a command are commands;
				// "x-java-view" yields "view". Others, such as print or test, are skipped.
				final String name = (String) e.nextElement();
				if (name.startsWith("x-java-")) {
					final String cmdName = name.substring(7); // x-java-
					list.add(getCommand(mimeType, cmdName));
				}
			}
		}
		// An unknown type, or one without x-java- parameters, yields an empty array and never
		// null.
		return list.toArray(new CommandInfo[0]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.lorrerel.common.activation.MutableCommandMap#getCommand(java.lang.String, java.lang.String)
	 */
	public CommandInfo getCommand(final String mimeType, final String cmdName) {
		final Mailcap mailcap = this.mailcaps.get(mimeType);
		if (mailcap != null) {
			final String parameter = mailcap.getParameterList()
					.get("x-java-" + cmdName);
			if (parameter != null) {
				// A value with a space after its first character, such as a.Viewer arg, becomes a
				// ComplexCommandInfo, while a plain class name such as a.Viewer becomes an
				// ordinary CommandInfo.
				if (parameter.indexOf(' ') > 0) {
					return new ComplexCommandInfo(cmdName, parameter);
				} else {
					return new CommandInfo(cmdName, parameter);
				}
			}
		}
		// Null when the type is unknown or has no parameter for this command.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.lorrerel.common.activation.MutableCommandMap#getPreferredCommands(java.lang.String)
	 */
	public CommandInfo[] getPreferredCommands(final String mimeType) {
		// No ranking is kept, so every command counts as preferred.
		return getAllCommands(mimeType);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.lorrerel.common.activation.MutableCommandMap#getMimeTypes()
	 */
	public String[] getMimeTypes() {
		return this.mailcaps.keySet().toArray(new String[0]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.lorrerel.common.activation.MutableCommandMap#addCommand(java.lang.String, java.lang.String,
	 *      java.lang.String)
	 */
	public void addCommand(final String mimeType, final String command,
			final String clazz) {
		Mailcap mailcap = this.mailcaps.get(mimeType);
		if (mailcap == null) {
			try {
				// The string built here, the type plus "; ", has no second ';', so the new Mailcap
				// gets an empty parameter list.
				mailcap = new Mailcap(mimeType + "; ");
				this.mailcaps.put(mimeType, mailcap);
			} catch (Exception e) {
				LOG.log(Level.SEVERE, "", e);
			}
		}
		// With a null command or class only the empty entry is created, which clone relies on.
		if (command != null && clazz != null) {
			mailcap.getParameterList().set("x-java-" + command, clazz);
		}
		firePropertyChange();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.lorrerel.common.activation.MutableCommandMap#removeMimeType(java.lang.String)
	 */
	public void removeMimeType(final String mimeType) {
		this.mailcaps.remove(mimeType);
		firePropertyChange();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.lorrerel.common.activation.MutableCommandMap#removeCommand(java.lang.String,
	 *      java.lang.String)
	 */
	public void removeCommand(final String mimeType, final String command) {
		Mailcap mailcap = this.mailcaps.get(mimeType);
		if (mailcap != null) {
			// Removing an absent command or type changes nothing, but the change event still
			// fires.
			mailcap.getParameterList().remove("x-java-" + command);
		}
		firePropertyChange();
	}

	public void read(final InputStream in) throws IOException {
		final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String s = reader.readLine();
		while (s != null) {
			// Each line is parsed on its own and backslash continuations are not joined, so a
			// wrapped entry is read as separate lines.
			addMailcap(s);
			s = reader.readLine();
		}
		firePropertyChange();
		// When a filename is set, reading also rewrites that file with the merged table in this
		// map's own format, so the constructor's load replaces the file's text.
		store();
	}

	private void addMailcap(final String mailcapString) {
		// ignore comments and empty lines
		if (mailcapString.trim().length() == 0 || mailcapString.charAt(0) == '#') {
			return;
		}

		try {
			// A line without ';', or with a malformed parameter list, throws here and is then
			// logged and skipped below.
			Mailcap mailcap = new Mailcap(mailcapString);

			// merge the parameters of a mime type appearing on multiple lines
			Mailcap oldMailcap = this.mailcaps.get(mailcap.getMimeType());
			if (oldMailcap != null) {
				Enumeration<?> e = mailcap.getParameterList().getNames();
				while (e.hasMoreElements()) {
					String command = (String) e.nextElement();
					// For a name given on both lines the later line's value wins, and names found
					// only in the earlier line stay.
					oldMailcap.getParameterList().set(command,
							mailcap.getParameterList().get(command));
				}
			} else {
				mailcaps.put(mailcap.getMimeType(), mailcap);
			}
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Error while parsing " + mailcapString, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.lorrerel.common.activation.MutableCommandMap#store()
	 */
	public void store() throws IOException {
		// Without a filename the map lives only in memory and storing does nothing.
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
		// Writes in the platform default charset, the same one the reader in read uses.
		final PrintWriter writer = new PrintWriter(new OutputStreamWriter(out));
		// Lines come out in HashMap order, which can differ from the order in which they were
		// read.
		for (final Mailcap mailcap : this.mailcaps.values()) {
			writer.println(mailcap.toString());
		}
		writer.flush();
	}

	public MutableMailcapCommandMap clone() {
		final MutableMailcapCommandMap result = (MutableMailcapCommandMap) super.clone();
		// Each Mailcap is copied, so changing a command in the clone leaves the original as it is.
		result.mailcaps = new HashMap<String, Mailcap>();
		for (final Map.Entry<String, Mailcap> entry : this.mailcaps.entrySet()) {
			// Creating the empty entry through addCommand also fires a change event on the clone.
			result.addCommand(entry.getKey(), null, null);
			final MimeTypeParameterList copy = result.mailcaps.get(entry.getKey()).getParameterList();
			final MimeTypeParameterList original = entry.getValue().getParameterList();
			final Enumeration<?> e = original.getNames();
			while (e.hasMoreElements()) {
				final String name = (String) e.nextElement();
				copy.set(name, original.get(name));
			}
		}
		return result;
	}

	public String toString() {
		return new ToStringHelper(this).append("filename", this.filename)
				.append("mailcaps", this.mailcaps).toString();
	}

	// ----------------------------------------------------------------------------------------
	class Mailcap {
		String mimeType;
		MimeTypeParameterList parameterList;

		/**
		 * Example:
		 * <p>
		 * <code>application/postscript; ; x-java-view=view.PS;  test=test "echo %s mailcap 2 parameter"; \
		*         x-java-edit=edit.PS;  print=print.PS</code>
		 * 
		 * @param mailcapString
		 * @throws MimeTypeParseException
		 */
		Mailcap(String mailcapString) throws MimeTypeParseException {
			// The MIME type is the text before the first ';' and the parameters start at the
			// second ';', so the field between them is dropped: for text/plain; ; x-java-view=a.B
			// the type is text/plain and the parameters are ; x-java-view=a.B.
			int typeEnd = mailcapString.indexOf(';');
			this.mimeType = mailcapString.substring(0, typeEnd).trim();
			int paramStart = mailcapString.indexOf(';', typeEnd + 1);
			// Position 0 of that substring is the ';' itself, so a positive index means some
			// x-java- name follows; a line with only print or test parameters keeps an empty list.
			if ((paramStart >= 0)
					&& (mailcapString.substring(paramStart).indexOf("x-java-") > 0)) {

				String params = mailcapString.substring(paramStart);
				try {
					// Decoding turns %xx escapes back into characters and '+' into a space.
					params = URLDecoder.decode(params, "UTF8");
				} catch (UnsupportedEncodingException e) {
				}
				this.parameterList = new MimeTypeParameterList(params);

			} else {
				this.parameterList = new MimeTypeParameterList();
			}
		}

		String getMimeType() {
			return this.mimeType;
		}

		MimeTypeParameterList getParameterList() {
			return this.parameterList;
		}

		public String toString() {
			if (this.parameterList.getNames().hasMoreElements()) {
				// '%' and '+' are encoded, so the decoding in the constructor gives them back as
				// they were.
				return this.mimeType + "; "
						+ this.parameterList.toString().replace("%", "%25").replace("+", "%2B");
			} else {
				// An empty list is written as "type; ;", which the constructor reads back as an
				// empty list because nothing follows the second ';'.
				return this.mimeType + "; ;";
			}
		}
	}
}
