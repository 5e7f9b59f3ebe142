/*
 * Holds how one attribute appears in card and thumbnail views: the renderers for its value and
 * label, plus two visibility flags that AttributeInfoModel checks, including the column when
 * either flag is true.
 */
package net.lorrerel.GUI.model.attributes;

import javax.swing.Renderer;

import net.lorrerel.common.ToStringHelper;

public class CardInfo {

  private Renderer renderer;
  private Renderer labelRenderer;
  private boolean visible = true;
  private boolean inHeaderVisible = false;

  /**
   * Package-private, so instances are created only by code in this package.
   */
  CardInfo() {
  }

  public void setCardRendererVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isCardRendererVisible() {
    return visible;
  }

  public boolean isInHeaderVisible() {
    return inHeaderVisible;
  }

  public void setInHeaderVisible(boolean inHeaderVisible) {
    this.inHeaderVisible = inHeaderVisible;
    // Showing the value in the header also hides it from the card renderer; passing false leaves
    // that flag as it was.
    if (inHeaderVisible) {
      setCardRendererVisible(false);
    }
  }

  public void setCardRenderer(Renderer value) {
    renderer = value;
  }

  public Renderer getCardRenderer() {
    return renderer;
  }

  public void setCardLabelRenderer(Renderer value) {
    labelRenderer = value;
  }

  public Renderer getCardLabelRenderer() {
    return labelRenderer;
  }

  @Override
  public String toString() {
    return new ToStringHelper(this)
      .appendDefaultFormat("renderer", renderer)
      .appendDefaultFormat("labelRenderer", labelRenderer)
      .append("visible", visible)
      .append("inHeaderVisible", inHeaderVisible)
      .toString();
  }
}
