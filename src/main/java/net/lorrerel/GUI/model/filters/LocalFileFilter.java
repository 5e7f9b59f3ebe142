package net.lorrerel.GUI.model.filters;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/** Base class for local file filters.
    It rejects files by exact name; the description defaults to the
	  rejected names listed by the toString() method.
*/
public class LocalFileFilter extends FileFilter {
	/**
	 * Holds exact file names to reject, not patterns.
	 */
	protected Vector filters = new Vector();
	protected String description = null;

	public boolean accept(File file) {
		// Show this file if the filename does not match any "rejects"
		for (int i = filters.size() - 1; i >= 0; i--) {
			String filterName = (String) filters.elementAt(i);
			if (filterName.equals(file.getName())) {
				return false;
			}
		}
		return true;
	}

	public void reject(String pattern) {
		filters.addElement(pattern);
	}

	public String getDescription() {
		if (description != null)
			return description;
		// With no description set, the rejected names are joined with "; ", for example "a.tmp;
		// b.bak".
		return toString();
	}

	public void setDescription(String text) {
		description = text;
	}

	public String toString() {
		String result = "";
		for (int i = 0; i < filters.size(); i++) {
			if (i > 0)
				result += "; ";
			result += (String) filters.elementAt(i);
		}
		return result;
	}
}
