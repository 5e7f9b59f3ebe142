/*
 * Lists the built-in export formats, pairing each with a single shared Format instance and a file
 * suffix; MCText and PlainText both use txt.
 */
package com.dratetro.jxdk;

public enum ExportType implements IExportType {
	XML(new XMLFormat(), "xml"),
	MCText(new MCTextFormat(), "txt"),
	CSV(new CSVFormat(), "csv"),
	PlainText(new PlainTextFormat(), "txt");

	Format format;
	private String suffix;

	private ExportType(final Format format, final String suffix) {
		this.format = format;
		this.suffix = suffix;
	}

	@Override
	public Format getFormat() {
		return format;
	}

	@Override
	public String getSuffix() {
		return suffix;
	}

	@Override
	public String getDescription() {
		return format.getDescription();
	}

}
