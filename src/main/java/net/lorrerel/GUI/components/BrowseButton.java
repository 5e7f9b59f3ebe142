package net.lorrerel.GUI.components;

import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * This class provides the last part of functionality for file open dialogs, folder browsing etc.
 * The user can press this button and it will show up a file chooser/folder browser dialog etc.
 */
public class BrowseButton extends JButton {
    /**
     * Text and margin come from UIManager, so the look and feel must define BrowseButton.text and
     * BrowseButton.margin or they come back null.
     */
    public BrowseButton() {
        setText(UIManager.getString("BrowseButton.text"));
        setMargin(UIManager.getInsets("BrowseButton.margin"));
    }
}
