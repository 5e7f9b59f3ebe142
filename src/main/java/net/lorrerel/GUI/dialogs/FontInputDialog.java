/*
 * A dialog where the user picks a font with family, style and size controls, and a sample label is
 * redrawn in the chosen font on every change. Callers fill the families with setFonts, preset with
 * setDisplayFont, show the dialog and then read getDisplayFont. Only OK replaces the preset value
 * with the chosen font; Cancel or closing leaves it as given.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.lorrerel.GUI.GuiLocalization;

/**
 * Lets the user choose a font family (of the given ones), style and size; the font shown when the
 * dialog closes with Cancel is the one it was given.
 */
public class FontInputDialog extends JDialog {

    /**
     * Listed in the order of the Font style constants, so the selected index is the style itself:
     * 0 plain, 1 bold, 2 italic, 3 bold italic (BOLD | ITALIC).
     */
    private static final String[] STYLES = { "Plain", "Bold", "Italic", "Bold Italic" };

    private final JComboBox familyBox = new JComboBox();

    private final JComboBox styleBox = new JComboBox(STYLES);

    private final JSpinner sizeSpinner = new JSpinner(new SpinnerNumberModel(10, 4, 96, 1));

    private final JLabel sample = new JLabel("AaBbYyZz 0123");

    private Font displayFont;

    public FontInputDialog(Frame owner, boolean modal) {
        super(owner, modal);
        setTitle(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.FontInputDialog.Title"));
        JPanel fields = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fields.add(familyBox);
        fields.add(styleBox);
        fields.add(sizeSpinner);
        sample.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Each change rebuilds the sample font and packs the dialog so it fits the new sample.
        familyBox.addActionListener(e -> updateSample());
        styleBox.addActionListener(e -> updateSample());
        sizeSpinner.addChangeListener(e -> updateSample());
        JButton ok = new JButton(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.OkButtonText"));
        JButton cancel = new JButton(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.CancelButtonText"));
        ok.addActionListener(e -> {
            displayFont = chosenFont();
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getRootPane().setDefaultButton(ok);
        getContentPane().add(fields, BorderLayout.NORTH);
        getContentPane().add(sample, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    /** The font families to choose from. */
    public void setFonts(Collection<String> fonts) {
        // Clearing and adding items fires the family box's action listener, which redraws the
        // sample.
        familyBox.removeAllItems();
        for (String font : fonts)
            familyBox.addItem(font);
    }

    public void setDisplayFont(Font font) {
        displayFont = font;
        if (font != null) {
            // A family not in the list leaves the family selection unchanged, so setFonts should
            // come first; a null font leaves all controls as they are.
            familyBox.setSelectedItem(font.getFamily());
            styleBox.setSelectedIndex(font.getStyle());
            sizeSpinner.setValue(font.getSize());
        }
        updateSample();
    }

    public Font getDisplayFont() {
        return displayFont;
    }

    private Font chosenFont() {
        Object family = familyBox.getSelectedItem();
        // With no family selected, as with an empty list, the font falls back to Font.SERIF.
        return new Font(family == null ? Font.SERIF : family.toString(), styleBox.getSelectedIndex(),
                ((Number) sizeSpinner.getValue()).intValue());
    }

    private void updateSample() {
        sample.setFont(chosenFont());
        pack();
    }
}
