package net.lorrerel.GUI.combobox;

import net.lorrerel.common.Configuration;

/**
 * A combo box for comments which remembers all the entered values.
 * <p/>
 * You can get or set current text with {@link #getText()} and {@link #setText(String)}.
 * <p/>
 * <h3>Default values</h3>
 * <p/>
 * The combo box settings key is set to <code>"net.lorrerel.GUI.combobox.MemoryComboBox.CommentMemento"</code>
 * and the default maximum size is to 10 entries.
 * You can also specify the default maximum number of entries in a Configuration
 * with <code>"net.lorrerel.GUI.combobox.MemoryComboBox.CommentMaxSize"</code>
 */
public class CommentComboBox extends MemoryComboBox {
  private static final String SETTINGS_KEY = "net.lorrerel.GUI.combobox.MemoryComboBox.CommentMemento";
  private static final String MAX_MEMORY_DEFAULT_KEY = "net.lorrerel.GUI.combobox.MemoryComboBox.CommentMaxSize";
  private static final int MAX_MEMORY_DEFAULT = 10;

  public CommentComboBox() {
    super(SETTINGS_KEY);

    // Replaces the unlimited size of 0 set by the super constructor, so insertSelectedItem keeps
    // at most the configured number of entries, 10 when the key is absent.
    setMaxMemorySize(getDefaultMaxMemorySize());
    setEditable(true);
    // Sizes the box to about 30 characters, whatever the remembered entries hold.
    setPrototypeDisplayValue("123456789012345678901234567890");
    // Starts with empty text rather than the restored selected item.
    setSelectedItem("");
  }

  private int getDefaultMaxMemorySize() {
    return Configuration.getInstance().getInt(
            MAX_MEMORY_DEFAULT_KEY,
            MAX_MEMORY_DEFAULT);
  }
}
