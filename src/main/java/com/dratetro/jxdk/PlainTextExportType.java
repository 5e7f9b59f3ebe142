/*
 * A PlainText export type whose header can be switched off; its suffix and description come from
 * ExportType.PlainText, which always writes the header.
 */
package com.dratetro.jxdk;

public final class PlainTextExportType implements IExportType {

	private final Format format;

	public PlainTextExportType(final boolean headerEnabled) {
		format = new PlainTextFormat(headerEnabled);
	}

	@Override
	public Format getFormat() {
		return format;
	}

	@Override
	public String getSuffix() {
		return ExportType.PlainText.getSuffix();
	}

	@Override
	public String getDescription() {
		return ExportType.PlainText.getDescription();
	}
}
