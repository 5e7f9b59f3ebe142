/*
 * Builds one row of controls per audio track of a MultiTrackGainControl. Each row has a numbered
 * mute check box and, optionally, three exclusive pan buttons and a gain slider. User actions in a
 * row go straight to the control for that row's 1-based track. Change events coming back are
 * routed to the child at index track - 1 and are ignored while that row is itself writing. Rows
 * are built by createGainComponent at construction and rebuilt on togglePopup whenever the control
 * reports a different track count; nothing here touches the shared global gain level.
 */
package com.dratetro.player.ui.gaincontrol;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.media.MultiTrackGainControl;
import net.lorrerel.GUI.media.PanChangeEvent;
import net.lorrerel.GUI.media.PanChangeListener;
import net.lorrerel.GUI.media.TrackGainChangeEvent;
import net.lorrerel.GUI.media.TrackGainChangeListener;
import net.lorrerel.GUI.util.GridBagBuilder;
import net.lorrerel.GUI.util.GridBagBuilder.Fill;
import net.lorrerel.GUI.viewer.MediaSlider;
import net.lorrerel.JXDK.commands.audio.AudioTrackSetting.Pan;
import net.lorrerel.common.ResourceUtilities;

/**
 * Gain controls for multi-track audio.  Will use mute and pan/balance if needed.
 * 
 *
 */
public class MultiTrackGainComponent extends GainComponent implements TrackGainChangeListener, PanChangeListener {
	private static final Logger LOGGER = Logger.getLogger(MultiTrackGainComponent.class.getName());
	
	/**
	 * This is the same object as the inherited gainControl, kept under the narrower type so the
	 * per-track methods can be called; it hides the superclass field.
	 */
	private MultiTrackGainControl gainControl;
	
	private boolean hasSliders;
	private boolean hasPanControls;
	private boolean isVertical;
	/**
	 * Track count the current rows were built for; togglePopup compares it with the control's
	 * count.
	 */
	private int numberOfTracks;
	
	/**
	 * Constructor for the MultiTrackGainComponent
	 * @param gainControl The GainControl being listened to
	 * @param hasSliders Create JSliders for gain adjustment
	 * @param hasPanControls Create JRadioButtons for pan balance
	 * @param isVertical Create components vertically (true) or horizontally (false)
	 */
	public MultiTrackGainComponent(final MultiTrackGainControl gainControl, final boolean hasSliders, final boolean hasPanControls, final boolean isVertical) {
		super(gainControl);
		this.gainControl = gainControl;
		// A vertical layout places the per-track panels side by side along X, each with its own
		// vertical slider, while a horizontal layout stacks them along Y.
		setLayout(new BoxLayout(this, isVertical ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
		setBorder(createBorder());
		
		// These flags must be set before createGainComponent runs, because every VolumeControl
		// constructor reads them.
		this.hasSliders = hasSliders;
		this.hasPanControls = hasPanControls;
		this.isVertical = isVertical;
		
		createGainComponent();
		this.gainControl.addTrackGainChangeListener(this);
	}
	
	/**
	 * Constructor that auto-creates the MultiTrackGainComponent with <br />
	 * both gain sliders and pan balance controls
	 * @param gainControl The GainControl being listened to
	 */
	public MultiTrackGainComponent(final MultiTrackGainControl gainControl) {
		this(gainControl, true, true, false);
	}
	
	@Override
	public void togglePopup(Component source) {
		 // Rows are rebuilt only when the count changed; for example, going from 2 to 3 tracks
		 // adds a row before the popup opens, while an unchanged count keeps the existing widgets.
		 if (gainControl.getNumberOfTracks() != numberOfTracks) {
			 createGainComponent();
		 }
		 super.togglePopup(source);
	}
	
	public void createGainComponent() {
		// Old rows are discarded first so a rebuild never appends to them; with a count of 0 the
		// panel is left empty.
		removeAll();
		numberOfTracks = gainControl.getNumberOfTracks();
		if (numberOfTracks > 0) {
			for (int i = 1; i <= gainControl.getNumberOfTracks(); i++) {
				// Tracks are numbered from 1, so track 3 becomes child component 2, which the
				// event handlers rely on.
				add(new VolumeControl(i));
			}
		}
	}
	
	@Override
	public void trackGainChange(TrackGainChangeEvent gce) {
		int trackNumber = gce.getTrack();
		// Tracks above the built count are ignored; a track number below 1 reaches getComponent
		// with a negative index and lands in the catch.
		if (numberOfTracks >= trackNumber) {
			try {
				VolumeControl vc = (VolumeControl)getComponent(trackNumber - 1);
				// Skipped while this row is pushing its own change, so the echo of a user edit
				// does not reset the widget.
				if (!vc.valueIsAdjusting) {
					// Control levels are fractions scaled by 100, so 0.75 becomes slider value 75.
					vc.updateLevel((int)(gce.getLevel() * 100));
					vc.updateMute(gce.getMute());
				}
			}
			catch (ArrayIndexOutOfBoundsException e) {
				LOGGER.log(Level.SEVERE, "No gain slider available at the specified index", e);
			}
		}
	}

	@Override
	public void panChange(PanChangeEvent pce) {
		int trackNumber = pce.getTrack();
		if (numberOfTracks >= trackNumber) {
			try {
				VolumeControl vc = (VolumeControl)getComponent(trackNumber - 1);
				if (!vc.valueIsAdjusting) {
					vc.updatePan(pce.getPan());
				}
			}
			catch (ArrayIndexOutOfBoundsException e) {
				LOGGER.log(Level.SEVERE, "No gain slider available at the specified index", e);
			}
		}
	}
	
	private Border createBorder() {
		return BorderFactory.createMatteBorder(1, 1, 2, 2, Color.DARK_GRAY);
	}
	
	private class VolumeControl extends JPanel {
		
		private JSlider gainSlider;
		private JCheckBox muteButton;	
		
		private JRadioButton leftPanButton;
		private JRadioButton centerPanButton;
		private JRadioButton rightPanButton;
		
		/**
		 * True only while this row is calling the control, so change events raised in the meantime
		 * are ignored by the outer handlers.
		 */
		private boolean valueIsAdjusting = false;
		
		private final int trackNumber;
		
		public VolumeControl(final int trackNumber) {
			super(new BorderLayout());
			this.trackNumber = trackNumber;
			JPanel contentPanel = new JPanel(new GridBagLayout());
			contentPanel.setBorder(UIManager.getBorder("PlayerControl.border"));
				
			// Cells advance along y when vertical and along x otherwise: mute at 0, pan at 1,
			// slider at 2; a missing optional part just leaves its index unused.
			GridBagBuilder gbb = new GridBagBuilder().gridwidth(1).gridheight(1)
				.gridx(0).gridy(0).weightx(1).weighty(1).fill(isVertical ? Fill.HORIZONTAL : Fill.VERTICAL);
			contentPanel.add(createMuteButton(), gbb.create());
			if (hasPanControls) {
				contentPanel.add(createPanControls(), (isVertical ? gbb.gridy(1).create() : gbb.gridx(1).create()));
			}
			if (hasSliders) {
				contentPanel.add(createGainSlider(), (isVertical ? gbb.gridy(2).create() : gbb.gridx(2).create()));
			}
			
			add(contentPanel);			
			// Clears opacity on the whole subtree so the background behind the panel shows
			// through.
			setAllOpaque(this, false);
			setVisible(true);
		}
		
		private JComponent createGainSlider() {
			gainSlider = new MediaSlider(new DefaultBoundedRangeModel());
			gainSlider.setOrientation(isVertical ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
			gainSlider.setPreferredSize(isVertical ? new Dimension(25, 100) : new Dimension(160, 25));
			
			// Initialize the slider from the track's current gain level
			try {
				// The level is read before the change listener is attached, so setting the initial
				// value does not write it back to the control.
				int level = (int)(gainControl.getLevel(trackNumber) * 100);
				updateLevel(level);
			}
			catch (IndexOutOfBoundsException e) {
				// The value 500 is clipped by updateLevel to 100, so a track the control cannot
				// address shows a full slider that cannot be moved.
				updateLevel(500);
				gainSlider.setEnabled(false);
			}
			
			gainSlider.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(final ChangeEvent e) {
                    setGainLevel(gainSlider.getValue());
                }
            });
			return gainSlider;
		}
		
		private JComponent createMuteButton() {
			JPanel mutePanel = new JPanel();
			
			// Pads the track number to two digits, so track 3 is labelled "03: ".
			mutePanel.add(new JLabel(String.format("%1$02d: ", trackNumber)));
			muteButton = new JCheckBox();
			
			muteButton.setSelectedIcon(ResourceUtilities.loadIconResource("images/mediaplayer/audio/trackOn.png"));
			muteButton.setIcon(ResourceUtilities.loadIconResource("images/mediaplayer/audio/trackOff.png"));
			
			try {
				boolean mute = gainControl.getMute(trackNumber);
				// The box is selected when the track is audible, because updateMute inverts the
				// flag.
				updateMute(mute);
			}
			catch (IndexOutOfBoundsException e) {
				updateMute(false);
				muteButton.setEnabled(false);
			}
			
			muteButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Toggles from the control's current state rather than from the box's
                        // state; setMute then calls updateMute, which brings the box back in line.
                        boolean mute = gainControl.getMute(trackNumber);
                        setMute(!mute);
                    }
                    catch (IndexOutOfBoundsException ex) {
                        LOGGER.log(Level.SEVERE, "Mute status for audio track " + trackNumber + " could not be retrieved.", ex);
                    }
                }
                
            });
			mutePanel.add(muteButton);
			return mutePanel;
		}
		
		private JComponent createPanControls() {
			Box panControls = Box.createHorizontalBox();
			// The group keeps at most one pan button selected, and each listener acts only when
			// its own button ends up selected.
			ButtonGroup group = new ButtonGroup();
			
			leftPanButton = new JRadioButton();
			centerPanButton = new JRadioButton();
			rightPanButton = new JRadioButton();
			
			group.add(leftPanButton);
			group.add(centerPanButton);
			group.add(rightPanButton);
			
			leftPanButton.setSelectedIcon(ResourceUtilities.loadIconResource("images/mediaplayer/audio/leftChannelOn.png"));
			leftPanButton.setIcon(ResourceUtilities.loadIconResource("images/mediaplayer/audio/leftChannel.png"));
			leftPanButton.setRolloverIcon(null);
			leftPanButton.setRolloverSelectedIcon(null);
			
			centerPanButton.setSelectedIcon(ResourceUtilities.loadIconResource("images/mediaplayer/audio/centerChannelOn.png"));
			centerPanButton.setIcon(ResourceUtilities.loadIconResource("images/mediaplayer/audio/centerChannel.png"));
			centerPanButton.setRolloverIcon(null);
			centerPanButton.setRolloverSelectedIcon(null);
			
			rightPanButton.setSelectedIcon(ResourceUtilities.loadIconResource("images/mediaplayer/audio/rightChannelOn.png"));
			rightPanButton.setIcon(ResourceUtilities.loadIconResource("images/mediaplayer/audio/rightChannel.png"));
			rightPanButton.setRolloverIcon(null);
			rightPanButton.setRolloverSelectedIcon(null);
			
			leftPanButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (leftPanButton.isSelected()) {
                        gainControl.setPan(trackNumber, Pan.LEFT);
                    }
                }
            });
			
			centerPanButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (centerPanButton.isSelected()) {
                        gainControl.setPan(trackNumber, Pan.CENTER);
                    }
                }
            });
			
			rightPanButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (rightPanButton.isSelected()) {
                        gainControl.setPan(trackNumber, Pan.RIGHT);
                    }
                }
            });
			
			panControls.add(leftPanButton);
			panControls.add(centerPanButton);
			panControls.add(rightPanButton);
			
			// With only one track, its pan is forced to centre before being read back;
			// numberOfTracks has already been set by createGainComponent at this point.
			if (numberOfTracks == 1) {
				gainControl.setPan(1, Pan.CENTER);
			}
			
			updatePan(gainControl.getPan(trackNumber));
			
			return panControls;
		}
		
		private void setAllOpaque(JComponent component, boolean opaque) {
			// Walks the tree depth-first, handling children before their parent.
			for (Component c : component.getComponents()) {
				if (c instanceof JComponent) {
					setAllOpaque((JComponent)c, opaque);
				}
			}
			
			component.setOpaque(opaque);
		}
		
		private void setGainLevel(int level) {
			valueIsAdjusting = true;
			try {
				// Slider value 75 is sent as level 0.75; the flag is cleared after the catch, so a
				// failed set still lets later events through.
				gainControl.setLevel(trackNumber, level / 100f);
			}
			catch (IndexOutOfBoundsException ex) {
				LOGGER.log(Level.SEVERE, "Gain for audio track " + trackNumber + " not able to be set.", ex);
			}
			valueIsAdjusting = false;
		}
		
		private void setMute(final boolean mute) {
			valueIsAdjusting = true;
			try {
				gainControl.setMute(trackNumber, mute);
				// The widget is updated here directly, because the event echoed by setMute is
				// ignored while the flag is set.
				updateMute(mute);
			}
			catch (IndexOutOfBoundsException ex) {
				LOGGER.log(Level.SEVERE, "Mute  for audio track " + trackNumber + " not able to be set.", ex);
			}
			valueIsAdjusting = false;
		}
		
		private void updateLevel(final int level) {
			// clip the values if necessary
			int _level = level;
			// Clamps to 0..100, the default range of the slider's DefaultBoundedRangeModel; for
			// example, 130 becomes 100 and -5 becomes 0.
			if (_level < 0) {
				_level = 0;
			}
			else if (_level > 100) {
				_level = 100;
			}
			gainSlider.setValue(_level);
		}
		
		private void updateMute(boolean mute) {			
			muteButton.setSelected(!mute);
		}
		
		private void updatePan(Pan pan) {
			// Pan values other than these three leave the current selection unchanged.
			switch (pan) {
				case LEFT:
					leftPanButton.setSelected(true);
					break;
				case CENTER:
					centerPanButton.setSelected(true);
					break;
				case RIGHT:
					rightPanButton.setSelected(true);
					break;
			}
		}
	}
}
