/*
 * Callback through which a listener such as AssetOptionsPanel receives each new
 * DeletableAssetsData.
 */
package com.dratetro.workgroup.gui.dialog.enhancedDelete;

public interface DeletableAssetsDataListener {
	public void deletableAssetsDataUpdated(DeletableAssetsData data);
}
