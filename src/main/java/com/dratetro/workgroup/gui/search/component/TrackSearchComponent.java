/*
 * Offers a track-type search condition as one combo of four localized choices (Video, Audio, Data
 * and Both), and turns the choice into a group of conditions on a single property. Video and Audio
 * each require their own letter and exclude the other's. Data requires its letter and excludes
 * both of the others, while Both becomes an OR group of all three letters. fromSearchModelElement
 * recovers the choice from the condition ids in such a group, so the ids written and the ids
 * looked up must stay in step.
 */
package com.dratetro.workgroup.gui.search.component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.component.AbstractSearchConditionComponent;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.PropertySearchType;
import net.lorrerel.GUI.search.model.SearchModelCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;
import net.lorrerel.GUI.search.model.SearchModelGroup;

public class TrackSearchComponent extends AbstractSearchConditionComponent {
  /**
   * Letters searched for in the property value: V for video, A for audio and D for data tracks.
   */
  private static String VIDEO_VALUE = "V";
  private static String AUDIO_VALUE = "A";
  private static String DATA_VALUE = "D";

  private JComboBox valueBox;
  private String property;

  /**
   * Looks up a localized string by its full key.
   */
  private static String localize(String el) {
    return GuiLocalization.getInstance().getString(el);
  }

  /**
   * Constructor.
   *
   * @param property the property name on which to search
   * @param identifier the ID to use for this search condition component
   */
  public TrackSearchComponent(String identifier, String property) {
    // The parent receives the single property as a STRING search with AND grouping; ARE is then
    // set as the only supported operator.
    super(GroupOperator.AND, Collections.singletonList(property), identifier, PropertySearchType.STRING);
    valueBox = new JComboBox();
    this.property = property;

    List<ConditionOperator> ops = new ArrayList<ConditionOperator>(1);
    ops.add(ConditionOperator.ARE);

    setSupportedOperators(ops);

    // The order of these four entries fixes the indices 0 to 3 used by both model methods, so
    // reordering them changes what is saved and restored.
    String[] videoAudio = new String[] {
        localize("com.dratetro.workgroup.gui.search.component.TrackSearchComponent.Video"),
        localize("com.dratetro.workgroup.gui.search.component.TrackSearchComponent.Audio"),
        localize("com.dratetro.workgroup.gui.search.component.TrackSearchComponent.Data"),
        localize("com.dratetro.workgroup.gui.search.component.TrackSearchComponent.Both") };
    valueBox = new JComboBox(videoAudio);
    valueBox.setName("search.condition.chooser.field");

    setArgumentComponent(valueBox);
  }

  /**
   * The argument is the localized display text of the selected entry, not one of the V, A or D
   * letters.
   */
  protected Serializable getArgument() {
    return (Serializable)valueBox.getSelectedItem();
  }

  protected void setArgument(Serializable arg) {
    valueBox.setSelectedItem(arg);
  }

  public void fromSearchModelElement(SearchModelElement e) throws SearchModelException {
    if (e == null) {
      throw new NullPointerException("element");
    }

    if (e.getIdentifier().equals(getIdentifier()) == false) {
      throw new SearchModelException("Invalid identifier Element Id: " + e.getIdentifier() + " Component Id: " + getIdentifier());
    }

    // Only group elements are read; any other element with a matching id leaves the combo
    // unchanged.
    if (e instanceof SearchModelGroup) {
      SearchModelGroup SearchModelGroup = (SearchModelGroup)e;

      List videoList = SearchModelGroup.findSearchModelElements("VIDEO_PROPERTY", false);
      List audioList = SearchModelGroup.findSearchModelElements("AUDIO_PROPERTY", false);
      List dataList = SearchModelGroup.findSearchModelElements("DATA_PROPERTY", false);

      // Element ids identify the choice: only VIDEO_PROPERTY gives Video, only AUDIO_PROPERTY
      // gives Audio, only DATA_PROPERTY gives Data, and anything else falls back to Both (index 3).
      if (!videoList.isEmpty() && audioList.isEmpty()) {
        valueBox.setSelectedIndex(0);
      }
      else if (videoList.isEmpty() && !audioList.isEmpty()) {
        valueBox.setSelectedIndex(1);
      }
      else if (!dataList.isEmpty() && videoList.isEmpty()) {
        valueBox.setSelectedIndex(2);
      }
      else {
        valueBox.setSelectedIndex(3);
      }
    }
  }

  public SearchModelElement toSearchModelElement() {
    SearchModelGroup outputGroup = null;

    // Index 0, Video: the group holds VIDEO_PROPERTY (contains V) and NOT_AUDIO_PROPERTY
    // (contains-not A). Reading it back finds video ids but no audio ids, which selects index 0
    // again.
    if (valueBox.getSelectedIndex() == 0) {
      outputGroup = new SearchModelGroup(getIdentifier(), GroupOperator.AND);
      outputGroup.add(new SearchModelCondition("VIDEO_PROPERTY", property, ConditionOperator.CONTAINS, VIDEO_VALUE));
      outputGroup.add(new SearchModelCondition("NOT_AUDIO_PROPERTY", property, ConditionOperator.CONTAINS_NOT, AUDIO_VALUE));
    }
    else if (valueBox.getSelectedIndex() == 1) {
      outputGroup = new SearchModelGroup(getIdentifier(), GroupOperator.AND);
      outputGroup.add(new SearchModelCondition("AUDIO_PROPERTY", property, ConditionOperator.CONTAINS, AUDIO_VALUE));
      outputGroup.add(new SearchModelCondition("NOT_VIDEO_PROPERTY", property, ConditionOperator.CONTAINS_NOT, VIDEO_VALUE));
    }
    else if (valueBox.getSelectedIndex() == 2) {
      // Data adds two exclusions, so its group has three conditions. On reading, DATA_PROPERTY is
      // the only looked-up id present, so the third branch selects index 2.
      outputGroup = new SearchModelGroup(getIdentifier(), GroupOperator.AND);
      outputGroup.add(new SearchModelCondition("DATA_PROPERTY", property, ConditionOperator.CONTAINS, DATA_VALUE));
      outputGroup.add(new SearchModelCondition("NOT_VIDEO_PROPERTY", property, ConditionOperator.CONTAINS_NOT, VIDEO_VALUE));
      outputGroup.add(new SearchModelCondition("NOT_AUDIO_PROPERTY", property, ConditionOperator.CONTAINS_NOT, AUDIO_VALUE));
    }
    else {
      // Both uses OR. Because its group holds both VIDEO_PROPERTY and AUDIO_PROPERTY, reading it
      // back fails the first three branches and reaches index 3.
      outputGroup = new SearchModelGroup(getIdentifier(), GroupOperator.OR);
      outputGroup.add(new SearchModelCondition("VIDEO_PROPERTY", property, ConditionOperator.CONTAINS, VIDEO_VALUE));
      outputGroup.add(new SearchModelCondition("AUDIO_PROPERTY", property, ConditionOperator.CONTAINS, AUDIO_VALUE));
      outputGroup.add(new SearchModelCondition("DATA_PROPERTY", property, ConditionOperator.CONTAINS, DATA_VALUE));
    }

    return outputGroup;
  }
}
