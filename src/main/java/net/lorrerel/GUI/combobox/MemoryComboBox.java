package net.lorrerel.GUI.combobox;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import net.lorrerel.GUI.eventhandler.ActivateDefaultButtonListener;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Settings;

/**
 * <p/>
 * A combo box that remembers all the entered values.
 * <p/>
 * You can get or set current text with {@link #getText()} and {@link #setText(String)}.
 * You should remember to call {@link #insertSelectedItem()} after current text has been set.
 */
public class MemoryComboBox extends JComboBox {
  private String settingsKey;
  private int maxMemorySize;
  private ActivateDefaultButtonListener executeDefHandler;

  private boolean executeDefaultActionEnabled = true;

  public MemoryComboBox() {
    this(MemoryComboBox.class.toString());
  }

  /**
   * The model has to exist before setSettingsKey, because that call loads the memento into it.
   */
  public MemoryComboBox(String settingsKey) {
    super(new MemoryComboBoxModel());

    setSettingsKey(settingsKey);
    // 0 means no limit until a subclass sets one.
    setMaxMemorySize(0);

    executeDefHandler = new ActivateDefaultButtonListener(this);
    getEditor().getEditorComponent().addKeyListener(executeDefHandler);
  }

  public void setExecuteDefaultActionEnabled(boolean enabled) {
    // The flag keeps the listener from being added twice or removed when it is not there.
    if (executeDefaultActionEnabled != enabled) {
      if (!enabled) {
        getEditor().getEditorComponent().removeKeyListener(executeDefHandler);
      } else {
        getEditor().getEditorComponent().addKeyListener(executeDefHandler);
      }

      executeDefaultActionEnabled = enabled;
    }
  }

  public boolean isExecuteDefaultActionEnabled() {
    return executeDefaultActionEnabled;
  }

  /**
   * Move current selected item at top of saved items and selects it.
   */
  public void insertSelectedItem() {
    DebugUtilities.assertIsGuiThread();

    // Uses the limit of this box; with 0 no entries are dropped.
    getMemoryModel().insertSelectedItem(getMaxMemorySize());
  }

  /**
   * Returns current text.
   *
   * @return current text
   */
  public String getText() {
    DebugUtilities.assertIsGuiThread();

    Object selected = getSelectedItem();
    if (selected == null) {
      return "";
    } else {
      return selected.toString();
    }
  }

  /**
   * Set current text.
   *
   * After the call to this method {@link #insertSelectedItem()} should be called.
   *
   * @param text text to set
   */
  public void setText(String text) {
    DebugUtilities.assertIsGuiThread();

    setSelectedItem(text);
  }

  /**
   * Sets the maximum size of memory of this combo box.
   * 0 means there will be no maximum and all items before will not be modified.
   *
   * @param maxMemorySize the maximum size of memory of this combo box or 0 for no limit
   */
  public void setMaxMemorySize(int maxMemorySize) {
    this.maxMemorySize = maxMemorySize;
  }

  /**
   * Returns the maximum size of memory of this combo box.
   * 0 means there was no maximum.
   *
   * @return the maximum size of memory of this combo box or 0 for no maxima
   */
  public int getMaxMemorySize() {
    return maxMemorySize;
  }

  /**
   * Returns current combo box model.
   *
   * @return current combo box model
   */
  public MemoryComboBoxModel getMemoryModel() {
    DebugUtilities.assertIsGuiThread();
    return (MemoryComboBoxModel) this.getModel();
  }

  /**
   * Sets combo box model. Throws {@link java.lang.IllegalArgumentException} if model
   * is not a MemoryComboBoxModel
   *
   * @param model combo box model
   * @throws IllegalArgumentException if model is not a MemoryComboBoxModel
   */
  public void setModel(ComboBoxModel model) {
    DebugUtilities.assertIsGuiThread();

    if (!(model instanceof MemoryComboBoxModel)) {
      throw new IllegalArgumentException("MemoryComboBoxes only allow MemoryComboBoxModels");
    }

    super.setModel(model);
  }

  /**
   * Set settings key which is used to locate the memento in Settings
   *
   * @param settingsKey settings key to locate the memento
   */
  public void setSettingsKey(String settingsKey) {
    DebugUtilities.assertIsGuiThread();

    if (settingsKey == null) {
      throw new NullPointerException("settingsKey");
    }

    this.settingsKey = settingsKey;

    Settings settings = Settings.getInstance();
    // The stored memento is passed to the model unchanged; the model ignores anything that is not
    // a Map.
    Object memento = settings.get(Object.class, settingsKey);

    getMemoryModel().setMemento(memento);
  }

  /**
   * Returns settings key which is used to locate the memento in Settings
   *
   * @return settings key
   */
  public String getSettingsKey() {
    DebugUtilities.assertIsGuiThread();
    return settingsKey;
  }

  /**
   * Saves memento of current items to Settings
   */
  public void saveToSettings() {
    DebugUtilities.assertIsGuiThread();

    String settingsKey = getSettingsKey();
    // Can throw only after direct field misuse, since setSettingsKey rejects null.
    if (settingsKey == null) {
      throw new NullPointerException(settingsKey);
    } else {
      MemoryComboBoxModel model = getMemoryModel();
      Object item = this.getSelectedItem();
      // Skips empty text, so saving never puts an empty entry at the top of the list.
      if (item != null && !item.equals("")) {
        insertSelectedItem();
      }

      Settings.getInstance().set(settingsKey, model.getMemento());
    }
  }
}
