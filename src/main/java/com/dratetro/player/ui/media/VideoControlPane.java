/*
 * Builds the player's transport panel: a timeline slider across the top and, beneath it, one row
 * of play, shuttle, step, in/out mark, locator and subclip buttons, plus gain and mixer buttons
 * when gain is available. Each button comes from a factory method that binds it to an action
 * obtained from the player model by ActionType. The play, fast-forward, fast-backward and
 * play-in-out buttons also mirror their action's selected state through an item listener. The gain
 * button is kept as a field so that a model change listener can keep its mute display in step with
 * the player.
 */
package com.dratetro.player.ui.media;

import com.dratetro.editor.ui.JTimeline;
import com.dratetro.player.ui.controls.CreateSubclipButton;
import com.dratetro.player.ui.controls.FastBackwardButton;
import com.dratetro.player.ui.controls.FastForwardButton;
import com.dratetro.player.ui.controls.GainButton;
import com.dratetro.player.ui.controls.JumpToInButton;
import com.dratetro.player.ui.controls.JumpToOutButton;
import com.dratetro.player.ui.controls.MixerButton;
import com.dratetro.player.ui.controls.PlayButton;
import com.dratetro.player.ui.controls.PlayInOutButton;
import com.dratetro.player.ui.controls.SetInButton;
import com.dratetro.player.ui.controls.SetLocatorButton;
import com.dratetro.player.ui.controls.SetOutButton;
import com.dratetro.player.ui.controls.StepBackwardButton;
import com.dratetro.player.ui.controls.StepForwardButton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class VideoControlPane extends AbstractVideoControlPane {
	/**
	 * Assigned only in createContent, and read by the constructor's change listener, so that
	 * listener relies on createContent having run before the model reports a change.
	 */
	private GainButton gainButton;

	public VideoControlPane(final PlayerControl playerModel, final TimelineControl timeLineControl) {
		super(playerModel, timeLineControl);
		final PlayerControl playerControl = playerModel;
		// Any model change, not just a mute change, pushes the current mute flag to the gain
		// button again.
		playerModel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				gainButton.setMute(playerControl.isMute());
			}
		});
	}

	@Override
	protected Component createContent() {

		// Read once per build; if the model reports no gain control, the gain and mixer buttons
		// are still created but never added to the panel.
		final boolean supportsGainControl = playerModel.isGainAvailable();
		final int fillerWidth = 4;

		final JPanel contentPanel = new JPanel(new GridBagLayout());
		contentPanel.setBorder(UIManager.getBorder("PlayerControl.border"));

		final JTimeline slider = createTimeLine();
		final JButton playButton = createPlayButton();
		final JButton fastForwardButton = createFastForwardButton();
		final JButton fastBackwardButton = createFastBackwardButton();
		final JButton stepBackwardButton = createStepBackwardButton();
		final JButton stepForwardButton = createStepForwardButton();

		final JButton playInOutButton = createPlayInOutButton();
		// One 44x44 size is shared by the five in/out buttons; the locator and subclip buttons get
		// 48x24, and gain and mixer get 24x24.
		final Dimension inOutDimension = new Dimension(44, 44);
		playInOutButton.setSize(inOutDimension);
		final JButton setInButton = createSetInButton();
		setInButton.setSize(inOutDimension);
		final JButton setOutButton = createSetOutButton();
		setOutButton.setSize(inOutDimension);
		final JButton jumptToOutButton = createJumpToOutButton();
		jumptToOutButton.setSize(inOutDimension);
		final JButton jumpToInButton = createJumpToInButton();
		jumpToInButton.setSize(inOutDimension);

		final JButton setLocatorButton = createSetLocatorButton();
		final Dimension setLocatorButtonDimension = new Dimension(48, 24);
		setLocatorButton.setSize(setLocatorButtonDimension);
		final JButton createSubclipButton = createCreateSubclipButton();
		final Dimension createSubclipDimension = new Dimension(48, 24);
		createSubclipButton.setSize(createSubclipDimension);

		gainButton = createGainButton();
		final Dimension gainDimension = new Dimension(24, 24);
		gainButton.setSize(gainDimension);
		final JButton mixerButton = createMixerButton();
		final Dimension mixerDimension = new Dimension(24, 24);
		mixerButton.setSize(mixerDimension);

		final JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 4, 1));
		buttonPanel.setOpaque(false);
		// These constraints are reused for every add below; with gridx and gridy left RELATIVE,
		// each component goes into the next cell of a single row, left to right, without
		// stretching.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0;
		gbc.weighty = 0;
		// Step-backward and fast-backward share one cell through OverlayLayout, stacked in the
		// same space rather than placed side by side.
		final JPanel backPlayPanel = new JPanel();
		backPlayPanel.setLayout(new OverlayLayout(backPlayPanel));
		backPlayPanel.setOpaque(false);
		backPlayPanel.add(stepBackwardButton);
		backPlayPanel.add(fastBackwardButton);
		final JPanel forwardPlayPanel = new JPanel();
		forwardPlayPanel.setLayout(new OverlayLayout(forwardPlayPanel));
		forwardPlayPanel.setOpaque(false);
		forwardPlayPanel.add(stepForwardButton);
		forwardPlayPanel.add(fastForwardButton);
		buttonPanel.add(backPlayPanel, gbc);
		buttonPanel.add(playButton, gbc);
		buttonPanel.add(forwardPlayPanel, gbc);
		// Only this filler is added with fill BOTH, so it stretches to its cell; the constraint is
		// reset to NONE straight after so later buttons keep their own size.
		gbc.fill = GridBagConstraints.BOTH;
		buttonPanel.add(createFiller(fillerWidth), gbc);
		gbc.fill = GridBagConstraints.NONE;
		// The in/out controls are paired the same way: jump-to-in over set-in on the left and
		// jump-to-out over set-out on the right, with play-in-out between them.
		final JPanel backInOutPanel = new JPanel();
		backInOutPanel.setLayout(new OverlayLayout(backInOutPanel));
		backInOutPanel.setOpaque(false);
		backInOutPanel.add(jumpToInButton);
		backInOutPanel.add(setInButton);
		final JPanel forwardInOutPanel = new JPanel();
		forwardInOutPanel.setLayout(new OverlayLayout(forwardInOutPanel));
		forwardInOutPanel.setOpaque(false);
		forwardInOutPanel.add(jumptToOutButton);
		forwardInOutPanel.add(setOutButton);
		buttonPanel.add(backInOutPanel, gbc);
		buttonPanel.add(playInOutButton, gbc);
		buttonPanel.add(forwardInOutPanel, gbc);
		buttonPanel.add(createFiller(fillerWidth), gbc);
		// Two rows and one column, so the locator button sits above the subclip button and both
		// cells get the same size.
		final JPanel actionButtonPanel = new JPanel(new GridLayout(2, 1));
		actionButtonPanel.setOpaque(false);
		actionButtonPanel.add(setLocatorButton);
		actionButtonPanel.add(createSubclipButton);
		buttonPanel.add(actionButtonPanel, gbc);

		if (supportsGainControl) {
			final JPanel gainButtonPanel = new JPanel(new GridLayout(2, 1));
			gainButtonPanel.setOpaque(false);
			gainButtonPanel.add(gainButton);
			gainButtonPanel.add(gainButton);
			gainButtonPanel.add(mixerButton);
			// A narrower spacer (fillerWidth - 2, which is 2) separates the gain column from the
			// action column.
			buttonPanel.add(createFiller(fillerWidth - 2), gbc);
			buttonPanel.add(gainButtonPanel, gbc);
		}

		// Fresh constraints with gridx 0 and gridy RELATIVE stack the slider and the button row in
		// one column, slider first. Weightx 1 on the slider lets that column take spare width, and
		// HORIZONTAL fill stretches the slider across it.
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1;
		gbc.gridx = 0;
		contentPanel.add(slider, gbc);
		gbc.weightx = 0;
		contentPanel.add(buttonPanel, gbc);

		return contentPanel;
	}

	/**
	 * Returns a transparent spacer whose width comes only from an empty left border of width
	 * pixels; nothing is painted in it.
	 */
	protected JComponent createFiller(int width) {
		JPanel filler = new JPanel();
		filler.setBorder(BorderFactory.createEmptyBorder(0, width, 0, 0));
		filler.setOpaque(false);
		return filler;
	}

	@Override
	JButton createPlayButton() {
		final JButton button = new PlayButton();
		final PlayerAction action = playerModel.createAction(ActionType.Play);
		// The listener is registered before the first sync, so the button follows every later
		// change in the action's selected state, and setAction is called last.
		action.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				button.setSelected(action.isSelected());
			}
		});
		button.setSelected(action.isSelected());
		button.setAction(action);
		return button;
	}

	@Override
	JButton createFastForwardButton() {
		FastForwardButton button = new FastForwardButton();
		final PlayerAction action = playerModel.createAction(ActionType.FastForward);
		action.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				button.setSelected(action.isSelected());
			}
		});
		button.setSelected(action.isSelected());
		button.setAction(action);
		return button;
	}

	@Override
	JButton createFastBackwardButton() {
		FastBackwardButton button = new FastBackwardButton();
		final PlayerAction action = playerModel.createAction(ActionType.FastBackward);
		action.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				button.setSelected(action.isSelected());
			}
		});
		button.setSelected(action.isSelected());
		button.setAction(action);
		return button;
	}

	@Override
	protected JButton createStepBackwardButton() {
		StepBackwardButton button = new StepBackwardButton();
		button.setAction(playerModel.createAction(ActionType.StepBackward));
		return button;
	}

	@Override
	protected JButton createStepForwardButton() {
		StepForwardButton button = new StepForwardButton();
		button.setAction(playerModel.createAction(ActionType.StepForward));
		return button;
	}

	@Override
	protected JButton createPlayInOutButton() {
		final JButton button = new PlayInOutButton();
		final PlayerAction action = playerModel.createAction(ActionType.PlayInOut);
		action.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				button.setSelected(action.isSelected());
			}
		});
		button.setSelected(action.isSelected());
		button.setAction(action);
		return button;
	}

	@Override
	protected JButton createSetInButton() {
		SetInButton button = new SetInButton();
		button.setAction(playerModel.createAction(ActionType.SetMarkIn));
		return button;
	}

	@Override
	protected JButton createSetOutButton() {
		SetOutButton button = new SetOutButton();
		button.setAction(playerModel.createAction(ActionType.SetMarkOut));
		return button;
	}

	@Override
	protected JButton createJumpToInButton() {
		JumpToInButton button = new JumpToInButton();
		button.setAction(playerModel.createAction(ActionType.JumpToMarkIn));
		return button;
	}

	@Override
	protected JButton createJumpToOutButton() {
		JumpToOutButton button = new JumpToOutButton();
		button.setAction(playerModel.createAction(ActionType.JumpToMarkOut));
		return button;
	}

	@Override
	protected JButton createSetLocatorButton() {
		SetLocatorButton button = new SetLocatorButton();
		button.setAction(playerModel.createAction(ActionType.CreateLocator));
		return button;
	}

	@Override
	protected JButton createCreateSubclipButton() {
		CreateSubclipButton button = new CreateSubclipButton();
		button.setAction(playerModel.createAction(ActionType.CreateSubclip));
		return button;
	}

	@Override
	protected GainButton createGainButton() {
		GainButton button = new GainButton();
		button.setAction(playerModel.createAction(ActionType.OpenGain));
		return button;
	}

	@Override
	protected JButton createMixerButton() {
		MixerButton button = new MixerButton();
		button.setAction(playerModel.createAction(ActionType.OpenMixer));
		return button;
	}
}
