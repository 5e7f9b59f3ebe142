/*
 * Fills the preview area with a large, centered, gray localized message saying the application is
 * offline, on the standard preview background; the label is not opaque, so the panel's background
 * shows through it.
 */
package net.lorrerel.GUI.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;

/** A viewer that displays a message that the application is currently offline
 */
public class OfflineViewer
	extends JPanel
{
	public OfflineViewer()
	{
		final String offlineMessage =
			GuiLocalization.getInstance().getString( "net.lorrerel.GUI.viewer.OfflineViewer.message" ); //$NON-NLS-1$

        final JLabel label = new JLabel( offlineMessage );
        label.setFont( new Font( "Dialog", Font.PLAIN, 24 ) ); //$NON-NLS-1$
        label.setHorizontalAlignment( SwingConstants.CENTER );
        label.setForeground( Color.gray );
        label.setOpaque( false );
        setBackground( UIManager.getColor( "Preview.mainPanelBackground" ) ); //$NON-NLS-1$
        setLayout( new BorderLayout() );
        // CENTER placement stretches the label over the whole panel, while its alignment keeps the
        // text centered.
        add( label, BorderLayout.CENTER );
    }
}
