package net.lorrerel.GUI.favorites;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.AdvancedDialog;
import net.lorrerel.GUI.components.PublicResourceCheckBox;

/**
 * This class represents a dialog for editing a Favorite.
 */
public class FavoriteDialog extends AdvancedDialog {

    /** Serial version UID for avoiding InvalidClassExceptions upon deserialization. */
    private static final long serialVersionUID = 3650315936212529899L;

    /** Component name of the dialog. */
    static final String DIALOG_NAME = "favaoriteDialog.dialog";

    /** Component name of the "Public Resource" checkbox. */
    static final String PUBLIC_RESOURCE_CHECKBOX_NAME = "favoriteDialog.publicResourceCheckbox";

    /** Component name of the "Name" field. */
    static final String NAME_FIELD_NAME = "favoriteDialog.nameField";

    /**
     * Lets a user set a favorite's display name and, for administrators, its public flag.
     */
    private JCheckBox publicResourceBox;
    private JTextField nameField;

    /**
     * Defaults to true so the public checkbox is editable until setIsAdmin(false) is called.
     */
    private boolean isAdmin = true;

    /**
     * Constructs an instance of FavoriteDialog.
     */
    public FavoriteDialog() {
        // set dialog title
        setTitle(localize("net.lorrerel.GUI.favorites.FavoriteDialog.Title"));

        // set dialog component name
        setName(DIALOG_NAME);

        JLabel nameLabel = new JLabel(GuiLocalization.getInstance().getString("net.lorrerel.GUI.AddLabelDialog.NameLabel.Text"));
        // Twenty columns sets only the field's preferred width, not a length limit.
        nameField = new JTextField(20);
        nameField.setName(NAME_FIELD_NAME);

        // set public resource check box
        publicResourceBox = new PublicResourceCheckBox();
        // New favorites default to public; callers editing an existing one override this with
        // setPublicResourceSelected.
        publicResourceBox.setSelected(true);
        publicResourceBox.setName(PUBLIC_RESOURCE_CHECKBOX_NAME);

        GridBagConstraints labelGridBagConstants = createLabelConstrains();
        GridBagConstraints valueGridBagConstraints = createValueConstrains();

        JPanel favoritePanel = new JPanel(new GridBagLayout());
        favoritePanel.add(nameLabel, labelGridBagConstants);
        favoritePanel.add(nameField, valueGridBagConstraints);
        // Shares the value constraints, so REMAINDER places the checkbox on its own row in column
        // 1 under the name field.
        favoritePanel.add(publicResourceBox, valueGridBagConstraints);

        // set basic panel
        setBasic(favoritePanel);

        // disable ok button if text field is empty
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                update(e);
            }

            public void removeUpdate(DocumentEvent e) {
                update(e);
            }

            public void changedUpdate(DocumentEvent e) {
                update(e);
            }

            private void update(DocumentEvent e) {
                String text = nameField.getText().trim();
                // Whitespace-only names count as empty, so OK stays disabled for them; the
                // returned name itself is not trimmed.
                setOkButtonEnabled(text.length() > 0);
            }
        });
    }

    /** Sets if current user has admin rights for the target of favorite. */
    public void setIsAdmin(boolean isAdmin) {
        // Call this before setPublicResourceSelected; it forces the box off for non-admins, and a
        // later call could re-select it.
        this.isAdmin = isAdmin;

        // Passing true does not re-enable a box that an earlier false call disabled.
        if(!isAdmin) {
            publicResourceBox.setEnabled(false);
            publicResourceBox.setSelected(false);
        }
    }

    /** Returns true if current user has admin rights for the target of favorite. @return Admin rights for the target of the Favorite. */
    public boolean isAdmin() {
        return isAdmin;
    }

    /**
     * Sets the display name of the favorite.
     *
     * @param displayName The Display Name to set for the dialog.
     */
    public void setDisplayName(String displayName) {
        nameField.setText(displayName);
    }

    /**
     * Returns the display name of favorite.
     *
     * @return  The Display Name entered in the dialog.
     */
    public String getDisplayName() {
        return nameField.getText();
    }

    /** @return Public Resource specified by the user. */
    public boolean isPublicResourceSelected () {
        return publicResourceBox.isSelected();
    }

    /** Sets the public resource selection. @param isSelected True if the Favorite is public, false otherwise. */
    public void setPublicResourceSelected (boolean isSelected) {
        publicResourceBox.setSelected(isSelected);
    }

    private static String localize(String key) {
        return GuiLocalization.getInstance().getString(key);
    }

    /**
     * @return Returns the constraints used for labels in the dialog.
     */
    private GridBagConstraints createLabelConstrains() {
        GridBagConstraints retVal = new GridBagConstraints();
        retVal.anchor = GridBagConstraints.NORTHWEST;
        retVal.insets = new Insets(4, 4, 4, 4);
        return retVal;
    }

    /**
     * @return Returns the constraints used for values in the dialog.
     */
    private GridBagConstraints createValueConstrains() {
        GridBagConstraints retVal = new GridBagConstraints();
        // REMAINDER ends the row after each value, so every value starts a new row.
        retVal.gridwidth = GridBagConstraints.REMAINDER;
        retVal.fill = GridBagConstraints.HORIZONTAL;
        retVal.anchor = GridBagConstraints.NORTHWEST;
        retVal.insets = new Insets(4, 4, 4, 4);
        retVal.weightx = 1;
        // Fixing gridx at 1 keeps values aligned in the column to the right of the labels, even on
        // rows with no label.
        retVal.gridx = 1;
        return retVal;
    }
}
