/*
 * Defines a TableModel contract that also supplies per-column comparators and value converters,
 * plus two converters: one that passes values through and one that turns numbers or numeric text
 * into FileSize values.
 */
package com.dratetro.workgroup.gui.dialog.delete;

import java.util.Comparator;

import javax.swing.table.TableModel;

import net.lorrerel.GUI.model.attributes.FileSize;

interface DetailsDataTableModel extends TableModel{
	/**
	 * Shared pass-through converter, used where a column needs no conversion.
	 */
	public static final Converter NULL_CONVERTER = new NullConverter();

	public Comparator[] getComparators();

	public abstract Converter[] getConverter();

	public static class NullConverter implements Converter {
		public Object convert(Object obj) {
			return obj;
		}

		public Class getType() {
			return Object.class;
		}
	}

	interface Converter<T> {
		T convert(Object obj);

		Class<T> getType();
	}

	/**
	 * Accepts a Long or any value whose text parses as a long, and multiplies by 1000 before
	 * wrapping it. For example, Long 5 gives FileSize(5000) and "12" gives FileSize(12000), while
	 * null, "" or "abc" give null.
	 */
	final class FileSizeConverter implements Converter {
		public Object convert(Object obj) {
			if(obj != null && obj.toString().length() != 0) {
				if(obj instanceof Long) {
					long value = (Long) obj;
					return new FileSize(value * 1000);
				}

				try {
					// Text that is not a whole number ends in the catch below and yields null
					// instead of an exception.
					long value = Long.parseLong(obj.toString());
					return new FileSize(value * 1000);
				} catch (NumberFormatException ex) {
					return null;
				}
			} else {
				return null;
			}
		}

		public Class getType() {
			return FileSize.class;
		}
	}
}
