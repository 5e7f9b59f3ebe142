/*
 * Pairs an export Format with its file suffix and display description.
 */
package com.dratetro.jxdk;

public interface IExportType {

	public Format getFormat();
	public String getSuffix();
	public String getDescription();

}
