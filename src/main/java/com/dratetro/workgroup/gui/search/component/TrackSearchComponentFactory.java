/*
 * Creates TrackSearchComponent instances for one fixed id and property, both checked for null when
 * the factory is constructed.
 */
package com.dratetro.workgroup.gui.search.component;

import net.lorrerel.GUI.search.component.SearchComponent;
import net.lorrerel.GUI.search.factory.AbstractSearchComponentFactory;

public class TrackSearchComponentFactory extends AbstractSearchComponentFactory {
  private String property;
  private String id;

  public TrackSearchComponentFactory(String id, String property) {
    super();
    
    if (property == null) {
      throw new NullPointerException("property");
    }

    if (id == null) {
      throw new NullPointerException("id");
    }

    this.property = property;
    this.id = id;
  }

  /**
   * Each component is identified by the factory's id rather than componentID. Operators and the
   * default argument are copied only when set, so otherwise the component keeps its own ARE-only
   * operator list.
   */
  public SearchComponent createComponent(String componentID, String localizedName) {
    TrackSearchComponent component = new TrackSearchComponent(id, property);
    component.setShowOperatorBox(getShowOperatorBox());
    component.setDisplayName(localizedName);

    if(getSupportedOperators() != null) {
      component.setSupportedOperators(getSupportedOperators());
    }

    if(getDefaultArgument() != null) {
      component.setDefaultArgument(getDefaultArgument());
    }

    return component;
  }
}
