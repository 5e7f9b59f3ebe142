package net.lorrerel.GUI.admin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;

/**
 * A JPanel with an overlayPanel, that can show a progress message in the center of the panel.
 * While the overlay panel is visible, the info panel is hidden.
 * 
 * By using an OverlayLayout manager, the overlayPanel is placed on top of the info panel. The
 * overlayPanel is an optional part of this panel, while the infoPanel is always needed.
 * 
 */
public class ProgressOverlayPanel extends JPanel
{
    // The info panel is the real content panel
    // The overlay panel is an optional panel which can be placed on top
    // of the info panel.
    private JPanel infoPanel, overlayPanel;
    private String message = "";
    private JLabel messageLabel;

    /**
     * Constructor
     * 
     * @param infoPanel panel containing real content of progress overlay panel
     */
    public ProgressOverlayPanel(JPanel infoPanel)
    {
        this.infoPanel = infoPanel;
        init();
    }

    /**
     * Initializes the panel
     */
    private void init()
    {
        // Stack the overlay panel on top of the info panel.
        setLayout(new OverlayLayout(this));

        overlayPanel = new JPanel(new GridBagLayout());

        messageLabel = new JLabel();

        // Must follow creation of messageLabel, which setMessage writes to; the initial message is
        // the empty string.
        setMessage(message);
        messageLabel.setOpaque(true);
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.BOTH;
        overlayPanel.add(messageLabel, c);

        overlayPanel.setOpaque(true);
        overlayPanel.setVisible(true);

        add(overlayPanel);
        add(infoPanel);

        // The panel starts with the overlay shown and the content hidden, until a caller switches
        // it off.
        setOverlayPanelVisible(true);
    }

    /**
     * Get info panel
     * 
     * @return info panel
     */
    public JPanel getInfoPanel()
    {
        return infoPanel;
    }

    /**
     * Set overlay panel visible
     * 
     * @param visible true if overlay panel shall be visible, false otherwise
     */
    public void setOverlayPanelVisible(boolean visible)
    {
        overlayPanel.setVisible(visible);
        infoPanel.setVisible(!visible);
    }

    /**
     * Set message
     * 
     * @param message message
     */
    public void setMessage(String message)
    {
        this.message = message;
        // The message is wrapped in HTML for centered, wrapping text, so any markup in it is
        // interpreted as HTML.
        messageLabel.setText("<HTML><CENTER>" + message + "</CENTER></HTML>");
    }
}
