/*
 * Declares a named, typed column of values read from a merge report item for one branch data type.
 */
package net.lorrerel.GUI.dialogs.merge;

import java.lang.reflect.InvocationTargetException;

import net.lorrerel.JXDK.merge.DataType;

interface MergeItemPropertyReader {


    public String getDisplayName();

    public Class getPropertyType();

    public Object getProperty(DataType type, MergeReportItem item) throws InvocationTargetException;

}
