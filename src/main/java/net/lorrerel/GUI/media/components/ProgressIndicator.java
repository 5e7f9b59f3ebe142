package net.lorrerel.GUI.media.components;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Shows that something is loading (a running progress bar under a message) or why it failed (the
 * message alone, as an error). Hidden until one of them is shown.
 */
public class ProgressIndicator extends JComponent {

    private final JLabel label = new JLabel("", SwingConstants.CENTER);

    private final JProgressBar bar = new JProgressBar();

    public ProgressIndicator() {
        setLayout(new BorderLayout(0, 4));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        bar.setIndeterminate(true);
        add(label, BorderLayout.CENTER);
        add(bar, BorderLayout.SOUTH);
        // Stays hidden until show or showError is called.
        setVisible(false);
    }

    public void setText(String text) {
        label.setText(text);
    }

    /** Shows the message with the running progress bar. */
    public void show(String message) {
        // Resets the colour an earlier showError may have left.
        label.setForeground(UIManager.getColor("Label.foreground"));
        label.setText(message);
        bar.setVisible(true);
        // Turned on again because showError turns it off.
        bar.setIndeterminate(true);
        setVisible(true);
    }

    /** Shows the message as an error, without progress bar. */
    public void showError(String message) {
        // Not every look and feel defines this key; red is the fallback.
        label.setForeground(UIManager.getColor("OptionPane.errorDialog.titlePane.foreground") != null
                ? UIManager.getColor("OptionPane.errorDialog.titlePane.foreground") : java.awt.Color.RED);
        label.setText(message);
        bar.setIndeterminate(false);
        bar.setVisible(false);
        setVisible(true);
    }
}
