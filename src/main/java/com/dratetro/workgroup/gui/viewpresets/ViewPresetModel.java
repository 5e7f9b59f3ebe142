package com.dratetro.workgroup.gui.viewpresets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;

/**
 * ViewPresetModel represents the data in the Manage Presets dialog. It provides reads/writes to the data for
 * the dialog so that the dialog need not deal with the JXDK.
 */
public class ViewPresetModel
{
  // The list of view preset entries, ViewPresetModelEntry objects.
  private List entries = new ArrayList();

  /**
   * Loads the view presets from the project.
   * @param project the project from which the view presets will be loaded, the JXDK
   */
  public void loadModel(ProjectNode project) throws CommandFailedException
  {
    // Replaces any earlier entries, so calling this twice does not append duplicates.
    entries = new ArrayList();
    List params = ViewPresetUtilities.getViewPresetParams(project);
    // A null or empty list from the project leaves the model empty rather than failing.
    if (params != null && params.size() != 0)
    {
      Iterator iter = params.iterator();
      while (iter.hasNext())
      {
        ViewPresetParam param = (ViewPresetParam)iter.next();
        addModelEntry(new ViewPresetModelEntry(param));
      }
    }
  }
  /**
   * @return the entries which were loaded from the project
   */
  public List getEntries()
  {
    // The caller cannot add or remove entries through this list, though the entries themselves
    // stay mutable.
    return Collections.unmodifiableList(entries);
  }
  /**
   * @return the number of view preset entries
   */
  public int size()
  {
    return entries.size();
  }
  /**
   * @param index the index of the entry to retrieve
   * @return the entry at the given index
   */
  public ViewPresetModelEntry get(int index)
  {
    return (ViewPresetModelEntry)entries.get(index);
  }
  /**
   * Adds a model entry to the internal list of view preset entries.
   */
  void addModelEntry(ViewPresetModelEntry entry)
  {
    entries.add(entry);
  }
}
