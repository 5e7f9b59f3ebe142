/*
 * Callback contract between import items and the panel: rows and messages flow back, and the three
 * progress calls may throw OperationVetoException to stop an import.
 */
package com.dratetro.workgroup.adminplugins.importWG4;

import net.lorrerel.JXDK.OperationVetoException;

public interface ImportWG4ItemListerner 
{
    public void fireQueryResultUpdated(Object  item);
    public void fireMessage(String message);
    public void fireImportStart(String message)  throws OperationVetoException;
    public void fireImportEnd(String message)  throws OperationVetoException;
    public void fireImportInProgress(String message)  throws OperationVetoException;
    public boolean isCancel();
}
