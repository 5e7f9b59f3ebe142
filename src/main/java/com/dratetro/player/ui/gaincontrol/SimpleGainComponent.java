/*
 * Single-track gain pop-up with a level slider and two loudspeaker labels that both toggle mute.
 * User edits go to the GainControl and also into the shared global level and mute flag of
 * GainComponent. The gainChange events from the control redraw the slider and icons unless this
 * component is the one writing. On construction the control is set to the shared values, so each
 * new instance starts at the last level any instance chose.
 */
package com.dratetro.player.ui.gaincontrol;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.GainControl;
import javax.swing.BorderFactory;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.components.ActionLabel;
import net.lorrerel.GUI.viewer.MediaSlider;

/**
 * Basic implementation of a GainComponent which works with single-track gain adjustments
 */
public class SimpleGainComponent extends GainComponent implements GainChangeListener {

	private JSlider gainSlider;
	private ActionLabel loudButton;
	private ActionLabel silentButton;
	/**
	 * True only during this component's own writes, so the gainChange callbacks they cause are
	 * ignored.
	 */
	private boolean valueIsAdjusting = false;

	/**
	 * Constructor
	 * @param gainControl The GainControl to listen to (required)
	 */
	public SimpleGainComponent(final GainControl gainControl) {
		// Defaults to a vertical layout.
		this(gainControl, true);
	}
	
	/**
	 * Constructor
	 * @param gainControl The GainControl to listen to (required)
	 * @param vertical Create the components vertical (true) or horizontal (false)
	 */
	public SimpleGainComponent(final GainControl gainControl, final boolean vertical) {
		super(gainControl);
		setLayout(new BorderLayout());
		setBorder(createBorder());
		
		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(UIManager.getBorder("PlayerControl.border"));

		gainSlider = new MediaSlider(new DefaultBoundedRangeModel());
		gainSlider.setOrientation(vertical ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
		gainSlider.setOpaque(false);

		gainSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                setGainLevel(gainSlider.getValue());
            }
        });

		final ActionListener muteListener = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Reads the control's current mute state and applies its inverse, so both labels
                // toggle the same flag.
                setMute(!SimpleGainComponent.this.gainControl.getMute());
            }
        };

		loudButton = new ActionLabel(LOUDSPEAKER_LOUD_ICON);
		loudButton.setActiveIcon(LOUDSPEAKER_OFF_ICON);
		loudButton.setActionListener(muteListener);
		
		silentButton = new ActionLabel(LOUDSPEAKER_SILENT_ICON);
		silentButton.setActiveIcon(LOUDSPEAKER_OFF_ICON);
		silentButton.setActionListener(muteListener);

		// A vertical layout puts the loud label above the slider and the silent one below it; a
		// horizontal layout puts loud on the right and silent on the left.
		contentPanel.add(loudButton, vertical ? BorderLayout.NORTH : BorderLayout.EAST);
		contentPanel.add(gainSlider, BorderLayout.CENTER);
		contentPanel.add(silentButton, vertical ? BorderLayout.SOUTH : BorderLayout.WEST);

		add(contentPanel);
		setVisible(true);
		setPreferredSize(vertical ? new Dimension(25, 160) : new Dimension(200, 25));

		// Ask to be notified of changes.
		this.gainControl.addGainChangeListener(this);
		// The listener is registered before these calls, so any change event they raise reaches
		// gainChange and brings the widgets in line.
		this.gainControl.setLevel(GainComponent.GLOBAL_GAIN_LEVEL);
		this.gainControl.setMute(GainComponent.GLOBAL_GAIN_MUTED);
	}

	private void setGainLevel(final int level) {
		// do not propagate event
		valueIsAdjusting = true;
		float value = level / 100f;
		// Slider value 80 becomes 0.8, which is also the value removeNotify will later persist.
		GainComponent.GLOBAL_GAIN_LEVEL = value;
		gainControl.setLevel(value);
		valueIsAdjusting = false;
	}

	private void setMute(final boolean mute) {
		// do not propagate event
		valueIsAdjusting = true;
		GainComponent.GLOBAL_GAIN_MUTED = mute;
		gainControl.setMute(mute);
		updateMute(mute);
		valueIsAdjusting = false;
	}
	
	private Border createBorder() {
		return BorderFactory.createMatteBorder(1, 1, 2, 2, Color.DARK_GRAY);
	}

	private void updateLevel(final int level) {
		int value = level;
		// Clamps to 0..100, the range of the slider's default model.
		if (value < 0) {
			value = 0;
		}
		else if (value > 100) {
			value = 100;
		}
		
		gainSlider.setValue(value);
	}

	private void updateMute(final boolean mute) {
		// When muted, both labels show the off icon and their active icon is the normal one; when
		// unmuted, the roles are reversed.
		loudButton.setIcon(mute ? LOUDSPEAKER_OFF_ICON : LOUDSPEAKER_LOUD_ICON);
		loudButton.setActiveIcon(!mute ? LOUDSPEAKER_OFF_ICON : LOUDSPEAKER_LOUD_ICON);
		
		silentButton.setIcon(mute ? LOUDSPEAKER_OFF_ICON : LOUDSPEAKER_SILENT_ICON);
		silentButton.setActiveIcon(!mute ? LOUDSPEAKER_OFF_ICON : LOUDSPEAKER_SILENT_ICON);
	}


	@Override
	public void gainChange(final GainChangeEvent gce) {
		if (!valueIsAdjusting) {
			// Events from other sources update only the widgets; the shared globals change only
			// through setGainLevel and setMute.
			updateLevel((int)(gce.getLevel() * 100));
			updateMute(gce.getMute());
		}
	}
}
