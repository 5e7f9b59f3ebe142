package com.dratetro.workgroup.gui.admin.settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.util.GridBagBuilder;
import net.lorrerel.JXDK.commands.audio.AudioMixingSettings;
import net.lorrerel.JXDK.commands.audio.AudioTrackSetting;
import net.lorrerel.common.ResourceUtilities;

/**
 * This class implements the necessary UI to enable and disable audio mixing.
 * And allows the user to choose what tracks to enable and their pans.  It
 * can be extended to customize the whole 'Enable Audio Mixing' checkbox.
 */
public abstract class AbstractAudioSettingsPanel extends JPanel implements AbstractEnablablePanel.Skip {

   //////////////////////////////////////////////////////
	// Private Member Variables																					//
	//////////////////////////////////////////////////////

	private static final Logger LOG = Logger.getLogger( AbstractAudioSettingsPanel.class.getName() );

	/**
	 * The same two icons are shared by every track's on/off button.
	 */
	private final Icon onIcon = ResourceUtilities.loadIconResource( "images/mediaplayer/audio/trackOn.png" );
	private final Icon offIcon = ResourceUtilities.loadIconResource( "images/mediaplayer/audio/trackOff.png" );

	private AudioMixingSettings model = null;
	
	private JPanel trackPanel = null;

   //////////////////////////////////////////////////////
	// Constructors                                     //
   //////////////////////////////////////////////////////

	public AbstractAudioSettingsPanel() {				
		setLayout( new GridBagLayout() );
	}

	//////////////////////////////////////////////////////
	// Public Methods                                   //
	//////////////////////////////////////////////////////	
	
	/**
	 * Sets the model for this object, with the UI enabled.
	 * @param model		the model to edit
	 */
	public final void setModel( final AudioMixingSettings model )
	{
		this.model  = model;
		// Always enables the UI, same as calling the two-argument form with true.
		layoutFromModel( model, true );
	}

	/**
	 * Sets the model for this object, allowing the user to optionally disable the UI
	 * @param 	model					the model to edit
	 * @param 	enableUI				If this is false, then the UI will be placed in
	 * 											&quot;disabled&quot; mode, where all components will be greyed
	 * 											out.
	 */
	public final void setModel( final AudioMixingSettings model, final boolean enableUI )
	{
		this.model  = model;
		layoutFromModel( model, enableUI );
	}
	
	
	/**
	 * @return		the model used to create this object
	 */
	public AudioMixingSettings getModel() {
		return model;
	}

	/**
	 * This factory method provides the extending class with the Component to place above
	 * the track settings UI.  Extending classes should return a control/panel/button that
	 * is customized to this class.
	 * 
	 * @param		isSelected		If this UI element supports and indicator of whether it is 'ON' or
	 * 									'OFF', the actual value in the model will be provided here.
	 * @return							A control that will be used to set the enabledness of the 
	 * 									audio track settings
	 */
	protected abstract JComponent getEnableComponent( boolean isSelected );

	/**
	 * @return		The maximum number of tracks that can be editted in the view.
	 */
	protected abstract int getMaxTrackCount();

	/**
	 * This method will set the enabled state of all audio track components
	 * @param enabled
	 */
	protected void setTrackPanelEnabled( boolean enabled )
	{
		// Nothing happens before the first setModel, because the track panel is created there.
		if ( trackPanel != null )
		{
			trackPanel.setEnabled( enabled );
		}
	}
	
	//////////////////////////////////////////////////////
	// Private Methods																	//
	//////////////////////////////////////////////////////
	
	/**
	 * With a new model, redraw ourselves.
	 */
	private void layoutFromModel( final AudioMixingSettings model, final boolean enableUI )
	{
		// Every model change rebuilds the whole panel; components and listeners from the previous
		// model are discarded.
		removeAll();
			
		Box verticalBox = Box.createVerticalBox();

		// Disabling the track panel must reach every row's controls, since a plain JPanel does not
		// pass setEnabled on to its children.
		trackPanel = new JPanel()
		{
			@Override
			public void setEnabled(boolean enabled)
			{
				super.setEnabled(enabled);
				for ( Component c : getComponents() )
				{
					c.setEnabled( enabled );
				}
			}		
		};
		trackPanel.setLayout( new GridBagLayout() );
		trackPanel.setAlignmentX( Component.LEFT_ALIGNMENT );
		
		GridBagBuilder gbb = new GridBagBuilder();
		// Row 0 holds the pan headings above columns 2 to 4, the same columns the pan buttons use
		// in each track row.
		gbb.weightx(1.0).weighty(1.0).gridy(0).insets(5, 25, 5, 25);
		// this adds the 'left', 'center', and 'right' labels to the view
		trackPanel.add(new JLabel(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.AudioSettingsPanel.panLeft")), gbb.gridx(2).create());
		trackPanel.add(new JLabel(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.AudioSettingsPanel.panCenter")), gbb.gridx(3).create());
		trackPanel.add(new JLabel(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.AudioSettingsPanel.panRight")), gbb.gridx(4).create());
		
		// this adds the audio track setting rows to the view
		Iterator<AudioTrackSetting> settings = model.getTrackSettings().iterator();
		// Rows are numbered from 1 because row 0 holds the headings; settings past
		// getMaxTrackCount are not shown, and fewer settings give fewer rows.
		for ( int i=1; i<=getMaxTrackCount() && settings.hasNext(); i++ )
		{
			addTrackSettingRow( trackPanel, settings.next(), i );
		}
		
		JComponent enableComponent = getEnableComponent( model.isAudioMixingEnabled() );
		verticalBox.add( enableComponent );
		verticalBox.add( trackPanel );
				
		enableComponent.setEnabled( enableUI );
		// Tracks are editable only when mixing is on in the model and the UI is enabled; the
		// enable control itself follows enableUI alone.
		trackPanel.setEnabled( model.isAudioMixingEnabled() && enableUI );
		
		add( verticalBox );
		
		revalidate();
		repaint();
	}

	private void addTrackSettingRow( final JPanel panel, final AudioTrackSetting trackSetting, int rowNumber )
	{
		// Shown track numbers start at 1, matching the grid row.
		JLabel label = new JLabel( AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.AudioSettingsPanel.audioTrack") + " " + rowNumber + ": " );
	
		final JToggleButton onOffButton = new JToggleButton();
		onOffButton.setIcon( offIcon );
		onOffButton.setSelectedIcon( onIcon );
		onOffButton.setName( "Track On/Off Button " + rowNumber );
		
		final ButtonGroup buttonGroup = new ButtonGroup();
		final JToggleButton leftButton = new JRadioButton();
		final JToggleButton centerButton = new JRadioButton();
		final JToggleButton rightButton = new JRadioButton();
		
		leftButton.setName( "Left Track Pan Button " + rowNumber );
		centerButton.setName( "Center Track Pan Button " + rowNumber );
		rightButton.setName( "Right Track Pan Button " + rowNumber );

		buttonGroup.add(leftButton);
		buttonGroup.add(centerButton);
		buttonGroup.add(rightButton);
		
		// A pan value outside the three cases leaves no pan button selected.
		switch ( trackSetting.getPan() )
		{
			case LEFT:
				leftButton.setSelected(true);
				break;
			case CENTER:
				centerButton.setSelected(true);
				break;
			case RIGHT:
				rightButton.setSelected(true);
				break;
			default:
				break;
		}
		
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Selection is checked because the listener is shared; edits are written straight
				// into the model's track setting.
				if ( e.getSource() == leftButton && leftButton.isSelected() )
				{
					trackSetting.setPan( AudioTrackSetting.Pan.LEFT );
				}
				else if ( e.getSource() == centerButton && centerButton.isSelected() )
				{
					trackSetting.setPan( AudioTrackSetting.Pan.CENTER );
				}
				else if ( e.getSource() == rightButton && rightButton.isSelected() )
				{
					trackSetting.setPan( AudioTrackSetting.Pan.RIGHT );
				}
				else if ( e.getSource() == onOffButton )
				{
					trackSetting.setEnabled( onOffButton.isSelected() );
				}
			}
		};
				
		onOffButton.addActionListener( al );
		leftButton.addActionListener( al );
		centerButton.addActionListener( al );
		rightButton.addActionListener( al );
		
		// Set after the listener is attached; setSelected fires no action event, so the model is
		// not written back here.
		onOffButton.setSelected( trackSetting.isEnabled() );
				
		GridBagBuilder gbb = new GridBagBuilder();
		gbb.weightx(1.0).weighty(1.0).gridy(rowNumber);
		// Columns: 0 label, 1 on/off toggle, 2 to 4 the left, center and right pan buttons.
		panel.add( label, gbb.gridx(0).insets(5, 25, 5, 10).create() );
		panel.add( onOffButton, gbb.gridx(1).insets(5, 10, 5, 25).create() );
		panel.add( leftButton, gbb.gridx(2).insets(5, 25, 5, 25).create() );
		panel.add( centerButton, gbb.gridx(3).create() );
		panel.add( rightButton, gbb.gridx(4).create() );
	}	
	
	//////////////////////////////////////////////////////
	// Private Subclasses
	//////////////////////////////////////////////////////

	/**
	 * This icon draws a filled circle with a border, in the given colors.
	 */
	private class TrackOnOffIcon implements Icon {
		
		private Color fillColor;
		private Color borderColor;

		public TrackOnOffIcon( Color fillColor, Color borderColor ) {
			this.fillColor = fillColor;
			this.borderColor = borderColor;
		}
		
		public int getIconWidth() {
			// Fixed 8 by 8 pixel circle.
			return 8;
		}
		
		public int getIconHeight() {
			return 8;
		}
		
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D)g;
			Object oldRenderingHint = g2.getRenderingHint( RenderingHints.KEY_ANTIALIASING );
			g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

			g2.setColor( fillColor );
			g2.fillOval(x, y, getIconWidth(), getIconHeight());

			g2.setColor( borderColor );
			g2.drawOval(x, y, getIconWidth(), getIconHeight());
			
			// The previous antialiasing hint is restored so other painting on the same Graphics is
			// not affected.
			g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, oldRenderingHint );
		}
		
	}


}
