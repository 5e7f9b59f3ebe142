package net.lorrerel.GUI.components;

import java.awt.Insets;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A light weight text display component similar in appearance to a JLabel
 * but which doesn't clip the text display. The text scales with the parent
 * component's width.
 */
public final class InfoTextField extends JTextArea {
    /* Construction */
    public InfoTextField() {
        this("", true);
    }

    public InfoTextField(String text, boolean lineWrap) {
        super(text);
        initDefaults(lineWrap);
    }

    /* Implementation */
    protected void initDefaults(boolean lineWrap) {
        setEditable(false);
        // The font comes from the UIManager key InfoTextField.font. If that key is unset, the font
        // is null and the component falls back to its inherited font.
        setFont(UIManager.getFont("InfoTextField.font"));
        setMargin(new Insets(1, 1, 1, 1));
        setLineWrap(lineWrap);
        setWrapStyleWord(true);
        // The component is non-opaque so the parent background shows through, which makes it look
        // like a label.
        setOpaque(false);
    }
}
