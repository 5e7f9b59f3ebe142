/*
 * Builds a media player's transport bar: a timeline slider above rows of image-only buttons, each
 * bound to a PlayerAction created from the player model. Each button's images are found by a
 * per-control path prefix plus a state suffix and kept in a static cache that the class fills when
 * it loads. All controls go through one factory that installs a button UI whose hit test follows
 * the opaque pixels of the painted icon, so buttons stacked by OverlayLayout can share one area. A
 * model change listener copies mute and prefetch state into button client properties, and
 * per-button property listeners swap icons when those values change.
 */
package com.dratetro.player.ui.media;

import com.dratetro.editor.ui.JTimeline;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.OverlayLayout;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ResourceUtilities;

/**
 * The fields playerModel and controlComponentMap used below are inherited from
 * AbstractVideoControlPane.
 */
public final class TransportControlPane extends AbstractVideoControlPane
{
    private static final Logger LOG =
            Logger.getLogger(TransportControlPane.class.getName());

    /**
     * This prefix is only used to build the play button's disabled image name; the other play
     * images use the fixed full paths below.
     */
    private static final String ICON_PLAY_RESOURCE_PRE = "resources/images/playercontrols/Play_"; //$NON-NLS-1$

    private static final String ICON_FFW_RESOURCE_PRE = "resources/images/playercontrols/FFWD_"; //$NON-NLS-1$
    private static final String ICON_REW_RESOURCE_PRE = "resources/images/playercontrols/REW_"; //$NON-NLS-1$
    private static final String ICON_STEP_BACK_RESOURCE_PRE = "resources/images/playercontrols/StepBack_"; //$NON-NLS-1$
    private static final String ICON_STEP_FORWARD_RESOURCE_PRE = "resources/images/playercontrols/StepFwd_"; //$NON-NLS-1$
    private static final String ICON_PLAY_IN_OUT_RESOURCE_PRE = "resources/images/playercontrols/Play-In-To-Out_"; //$NON-NLS-1$
    private static final String ICON_SUBCLIP_RESOURCE_PRE = "resources/images/playercontrols/subclip_"; //$NON-NLS-1$
    private static final String ICON_ADD_TO_SHOTLIST_RESOURCE_PRE = "resources/images/playercontrols/addToShotlist_"; //$NON-NLS-1$
    private static final String ICON_SET_IN_RESOURCE_PRE = "resources/images/playercontrols/MarkIn_"; //$NON-NLS-1$
    private static final String ICON_SET_OUT_RESOURCE_PRE = "resources/images/playercontrols/MarkOut_"; //$NON-NLS-1$
    private static final String ICON_GOTO_IN_RESOURCE_PRE = "resources/images/playercontrols/Go-To-In_"; //$NON-NLS-1$
    private static final String ICON_GOTO_OUT_RESOURCE_PRE = "resources/images/playercontrols/Go-To-Out_"; //$NON-NLS-1$
    private static final String ICON_LOCATOR_RESOURCE_PRE = "resources/images/playercontrols/locator_"; //$NON-NLS-1$
    private static final String ICON_VOLUME_RESOURCE_PRE = "resources/images/playercontrols/volume_"; //$NON-NLS-1$
    private static final String ICON_VOLUME_MUTED_RESOURCE_PRE = "resources/images/playercontrols/volume_muted_"; //$NON-NLS-1$

    private static final String ICON_MIXER_RESOURCE_PRE = "resources/images/playercontrols/mixer_"; //$NON-NLS-1$
    private static final String ICON_PLAY_ACTIVE =
            "resources/images/playercontrols/Play_active.png"; //$NON-NLS-1$
    private static final String ICON_PLAY_ACTIVE_HOVER =
            "resources/images/playercontrols/Play_active_hover.png"; //$NON-NLS-1$
    /**
     * Evaluated once at class initialisation, so the play button's disabled image ignores later
     * configuration changes, while the other controls read the setting on each DISABLED lookup.
     */
    private static final String ICON_PLAY_DISABLED = ICON_PLAY_RESOURCE_PRE
            + getDisabledSuffix();
    private static final String ICON_PLAY_QUEING =
            "resources/images/playercontrols/Play_queing.png"; //$NON-NLS-1$
    private static final String ICON_PLAY_QUEING_HOVER =
            "resources/images/playercontrols/Play_queing_hover.png"; //$NON-NLS-1$
    private static final String ICON_PLAY_PLAYING =
            "resources/images/playercontrols/Play_playing.png"; //$NON-NLS-1$
    private static final String ICON_PLAY_PLAYING_HOVER =
            "resources/images/playercontrols/Play_playing_hover.png"; //$NON-NLS-1$

    /**
     * Assigned only in createContent and then read by the constructor and the model change
     * listener, so it must exist even when gain is unavailable.
     */
    private JButton gainButton;

    private JButton playButton;

    /**
     * Set as the component name in the constructor.
     */
    static final String TRANSPORTCONTROLPANEL_NAME = "access.views.player.transportcontrol"; //$NON-NLS-1$

    /**
     * Maps a control's path prefix to the image file for one button state, e.g. the FFWD_ prefix
     * with SELECTED gives ".../FFWD_pressed.png".
     */
    enum IconResource
    {
        ACTIVE
        {
            @Override
            public String getResource(String pre)
            {
                return pre + "active.png"; //$NON-NLS-1$
            }
        },
        ACTIVEHOVER
        {
            @Override
            public String getResource(String pre)
            {
                return pre + "active_hover.png"; //$NON-NLS-1$
            }
        },
        /**
         * Depending on configuration this may resolve to the same file as ACTIVE, which makes a
         * disabled control look enabled.
         */
        DISABLED
        {
            @Override
            public String getResource(String pre)
            {
                return pre + getDisabledSuffix();
            }
        },
        SELECTED
        {
            @Override
            public String getResource(String pre)
            {
                return pre + "pressed.png"; //$NON-NLS-1$
            }
        };

        public abstract String getResource(String pre);

    };

    /**
     * Reads the configuration flag on each call, defaulting to true, and picks "disabled.png" when
     * it is true and "active.png" otherwise.
     */
    private static String getDisabledSuffix()
    {
        return Configuration.getInstance().getBoolean(
                "TransportControlPane.displayDisabledState", //$NON-NLS-1$
                true) ? "disabled.png" : "active.png"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Keyed by full resource path. It must be declared above the static block, because static
     * initialisers run in textual order and the block would otherwise see a null map.
     */
    private static final Map<String, Icon> iconCache = new HashMap<>();

    /**
     * Preloads every image the buttons use, so a missing file makes getIcon throw during class
     * initialisation, which the JVM reports as ExceptionInInitializerError, instead of failing
     * later when a button is built.
     */
    static
    {
        getIcon(ICON_PLAY_ACTIVE);
        getIcon(ICON_PLAY_ACTIVE_HOVER);
        getIcon(ICON_PLAY_DISABLED);
        getIcon(ICON_PLAY_QUEING);
        getIcon(ICON_PLAY_QUEING_HOVER);
        getIcon(ICON_PLAY_PLAYING);
        getIcon(ICON_PLAY_PLAYING_HOVER);

        loadIconsForResource(ICON_FFW_RESOURCE_PRE);
        loadIconsForResource(ICON_REW_RESOURCE_PRE);
        loadIconsForResource(ICON_STEP_BACK_RESOURCE_PRE);
        loadIconsForResource(ICON_STEP_FORWARD_RESOURCE_PRE);
        loadIconsForResource(ICON_PLAY_IN_OUT_RESOURCE_PRE);
        loadIconsForResource(ICON_SUBCLIP_RESOURCE_PRE);
        loadIconsForResource(ICON_ADD_TO_SHOTLIST_RESOURCE_PRE);
        loadIconsForResource(ICON_SET_IN_RESOURCE_PRE);
        loadIconsForResource(ICON_SET_OUT_RESOURCE_PRE);
        loadIconsForResource(ICON_GOTO_IN_RESOURCE_PRE);
        loadIconsForResource(ICON_GOTO_OUT_RESOURCE_PRE);
        loadIconsForResource(ICON_LOCATOR_RESOURCE_PRE);
        loadIconsForResource(ICON_VOLUME_RESOURCE_PRE);
        loadIconsForResource(ICON_VOLUME_MUTED_RESOURCE_PRE);
        loadIconsForResource(ICON_MIXER_RESOURCE_PRE);
    }

    /**
     * Kept in a field so removeNotify can unregister exactly the instance that the constructor
     * added.
     */
    private final ChangeListener changeListener;

    public TransportControlPane(final PlayerControl playerModel,
            final TimelineControl timeLineControl)
    {
        // gainButton is only assigned in createContent, so the dereference a few lines below needs
        // the superclass constructor to have caused createContent to run by then.
        super(playerModel, timeLineControl);

        this.changeListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // Swing fires a client-property change only when the new value differs from the
                // old one, so these puts wake the button listeners only when mute or prefetch
                // state actually changes.
                gainButton.putClientProperty("mute", playerModel.isMute()); //$NON-NLS-1$
                playButton.putClientProperty("prefetching", //$NON-NLS-1$
                        playerModel.isPrefetching());
            }
        };

        playerModel.addChangeListener(this.changeListener);

        // Pushes the starting mute state so that a player already muted shows the muted icon; the
        // property starts out null, so this first put always fires the listener.
        this.gainButton.putClientProperty("mute", playerModel.isMute()); //$NON-NLS-1$
        this.setName(TRANSPORTCONTROLPANEL_NAME);
    }

    /**
     * Unregisters the model listener when the pane leaves its parent; the finally block makes sure
     * Swing's own removeNotify still runs if removal throws.
     */
    @Override
    public void removeNotify()
    {
        try
        {
            this.playerModel.removeChangeListener(this.changeListener);
        }
        finally
        {
            super.removeNotify();
        }
    }

    /**
     * Lays out the slider in the top row and the button groups in a row below it. It also assigns
     * playButton and gainButton, which the listeners depend on.
     */
    @Override
    protected Component createContent()
    {
        JPanel contentPanel = new JPanel(new GridBagLayout());

        Border border = UIManager.getBorder("PlayerControl.border"); //$NON-NLS-1$

        border = new ResizeWrapperBorder(border);

        contentPanel.setBorder(border);

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.setOpaque(false);

        JTimeline slider = createTimeLine();
        // A maximum zoom factor of 1.0 keeps the timeline from zooming in past its initial scale.
        slider.setMaxZoomFactor(1.0f);

        JPanel mainControlPanel = new JPanel();
        mainControlPanel.setOpaque(false);
        // OverlayLayout stacks these buttons in one area. The child at index 0 is painted topmost
        // and is tested first for mouse hits, so the shaped hit test lets clicks fall through
        // transparent pixels to the buttons beneath.
        mainControlPanel.setLayout(new OverlayLayout(mainControlPanel));

        // Kept in a field because the model change listener sets the prefetching property on it.
        this.playButton = createPlayButton();

        mainControlPanel.add(this.playButton);
        mainControlPanel.add(createFastForwardButton());
        mainControlPanel.add(createFastBackwardButton());
        mainControlPanel.add(createStepForwardButton());
        mainControlPanel.add(createStepBackwardButton());
        mainControlPanel.add(createPlayInOutButton());

        mainControlPanel.add(createJumpToInButton());
        mainControlPanel.add(createJumpToOutButton());

        mainControlPanel.add(createSetInButton());
        mainControlPanel.add(createSetOutButton());

        JPanel secondControlPanel = new JPanel(new GridBagLayout());
        secondControlPanel.setOpaque(false);

        GridBagConstraints gbc = new GridBagConstraints();
        // REMAINDER puts each component added with gbc on its own row, so the locator button sits
        // above the overlaid subclip and shotlist buttons.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(3, 3, 2, 0);

        secondControlPanel.add(createSetLocatorButton(), gbc);

        JPanel controlPanel = new JPanel();
        controlPanel.setOpaque(false);
        controlPanel.setLayout(new OverlayLayout(controlPanel));
        controlPanel.add(createCreateSubclipButton());
        controlPanel.add(createAddToShotlistButton());

        secondControlPanel.add(controlPanel, gbc);

        JPanel thirdControlPanel = new JPanel(new GridBagLayout());
        thirdControlPanel.setOpaque(false);

        // Both buttons are created and registered in controlComponentMap even when gain is
        // unavailable and they are never added to the layout.
        this.gainButton = createGainButton();
        JButton mixerButton = createMixerButton();

        // Default constraints use relative gridx, so the main, second and third groups line up
        // side by side in a single row.
        GridBagConstraints gc = new GridBagConstraints();

        buttonPanel.add(mainControlPanel, gc);
        buttonPanel.add(secondControlPanel, gc);

        // gbc still carries REMAINDER here, so the gain and mixer buttons are stacked vertically
        // with a 5-pixel left inset.
        if (this.playerModel.isGainAvailable())
        {
            gbc.insets = new Insets(3, 5, 2, 0);

            thirdControlPanel.add(this.gainButton, gbc);
            thirdControlPanel.add(mixerButton, gbc);
            buttonPanel.add(thirdControlPanel, gc);
        }

        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1;
        // With gridx fixed at 0 and gridy left relative, each add goes directly below the previous
        // one in column 0: slider first, buttons under it.
        gbc.gridx = 0;

        contentPanel.add(slider, gbc);
        // Only the slider takes extra width; the button panel gets a 5-pixel bottom margin.
        gbc.weightx = 0;

        gbc.insets = new Insets(0, 0, 5, 0);

        contentPanel.add(buttonPanel, gbc);

        return contentPanel;
    }

    /**
     * Each control factory below follows the same pattern: create the player action of its type
     * and hand it, with the matching image prefix, to createControlButton, which also registers
     * the button under that type.
     */
    @Override
    protected JButton createCreateSubclipButton()
    {
        final PlayerAction action = this.playerModel
                .createAction(ActionType.CreateSubclip);

        String resourcePre = ICON_SUBCLIP_RESOURCE_PRE;
        return createControlButton(resourcePre, action);
    }

    protected JButton createAddToShotlistButton()
    {
        final PlayerAction action = this.playerModel
                .createAction(ActionType.AddToShotlist);

        String resourcePre = ICON_ADD_TO_SHOTLIST_RESOURCE_PRE;
        return createControlButton(resourcePre, action);
    }

    @Override
    JButton createFastBackwardButton()
    {
        final PlayerAction action = this.playerModel
                .createAction(ActionType.FastBackward);

        String resourcePre = ICON_REW_RESOURCE_PRE;
        return createControlButton(resourcePre, action);
    }

    @Override
    JButton createFastForwardButton()
    {
        final PlayerAction action = this.playerModel
                .createAction(ActionType.FastForward);

        String resourcePre = ICON_FFW_RESOURCE_PRE;
        return createControlButton(resourcePre, action);
    }

    @Override
    protected JButton createJumpToInButton()
    {
        final PlayerAction action = this.playerModel
                .createAction(ActionType.JumpToMarkIn);
        String resourcePre = ICON_GOTO_IN_RESOURCE_PRE;
        return createControlButton(resourcePre, action);
    }

    @Override
    protected JButton createJumpToOutButton()
    {
        final PlayerAction action = this.playerModel
                .createAction(ActionType.JumpToMarkOut);
        String resourcePre = ICON_GOTO_OUT_RESOURCE_PRE;
        return createControlButton(resourcePre, action);
    }

    @Override
    protected JButton createSetLocatorButton()
    {
        PlayerAction action = this.playerModel
                .createAction(ActionType.CreateLocator);
        String resourcePre = ICON_LOCATOR_RESOURCE_PRE;
        return createControlButton(resourcePre, action);
    }

    @Override
    protected JButton createSetInButton()
    {
        PlayerAction action = this.playerModel.createAction(ActionType.SetMarkIn);
        String resourcePre = ICON_SET_IN_RESOURCE_PRE;
        return createControlButton(resourcePre, action);
    }

    @Override
    protected JButton createSetOutButton()
    {
        final PlayerAction action = this.playerModel
                .createAction(ActionType.SetMarkOut);
        String resourcePre = ICON_SET_OUT_RESOURCE_PRE;
        return createControlButton(resourcePre, action);
    }

    /**
     * Besides the usual control, switches between the volume and muted image sets whenever the
     * "mute" client property changes.
     */
    @Override
    protected JButton createGainButton()
    {
        PlayerAction action = this.playerModel.createAction(ActionType.OpenGain);
        final String resourcePre = ICON_VOLUME_RESOURCE_PRE;
        final JButton button = createControlButton(resourcePre, action);

        button.addPropertyChangeListener("mute", new PropertyChangeListener() //$NON-NLS-1$
                {
                    // Holds the last mute state shown; it starts false to match the unmuted icons
                    // that createControlButton installs.
                    private boolean mute = false;

                    @Override
                    public void propertyChange(final PropertyChangeEvent evt)
                    {
                        // Reads the model rather than the event value, so the event acts only as a
                        // trigger.
                        boolean playerMute = TransportControlPane.this.playerModel
                                .isMute();

                        // The guard skips reloading icons when the shown state already matches the
                        // model.
                        if (mute != playerMute)
                        {
                            mute = playerMute;
                            setButtonIcons(button, playerMute
                                    ? TransportControlPane
                                            .ICON_VOLUME_MUTED_RESOURCE_PRE
                                    : TransportControlPane.ICON_VOLUME_RESOURCE_PRE);
                        }
                    }
                });

        return button;

    }

    @Override
    protected JButton createMixerButton()
    {
        PlayerAction action = this.playerModel.createAction(ActionType.OpenMixer);
        final String resourcePre = ICON_MIXER_RESOURCE_PRE;
        return createControlButton(resourcePre, action);
    }

    @Override
    protected JButton createPlayInOutButton()
    {
        final PlayerAction action = this.playerModel
                .createAction(ActionType.PlayInOut);
        final String resourcePre = ICON_PLAY_IN_OUT_RESOURCE_PRE;
        JButton button = createControlButton(resourcePre, action);
        // Hovering over this button while it is selected shows the pressed image rather than a
        // separate hover image.
        button.setRolloverSelectedIcon(getIcon(IconResource.SELECTED
                .getResource(ICON_PLAY_IN_OUT_RESOURCE_PRE)));
        return button;
    }

    @Override
    protected JButton createStepBackwardButton()
    {
        final PlayerAction action = this.playerModel
                .createAction(ActionType.StepBackward);
        String resourcePre = ICON_STEP_BACK_RESOURCE_PRE;
        return createControlButton(resourcePre, action);
    }

    @Override
    protected JButton createStepForwardButton()
    {
        PlayerAction action = this.playerModel
                .createAction(ActionType.StepForward);
        String resourcePre = ICON_STEP_FORWARD_RESOURCE_PRE;
        return createControlButton(resourcePre, action);
    }

    /**
     * The play button uses its own image set: the "playing" image as the selected icon, replaced
     * by the "queing" images while the model is prefetching.
     */
    @Override
    JButton createPlayButton()
    {
        final PlayerAction action = this.playerModel.createAction(ActionType.Play);

        final Icon icon = getIcon(ICON_PLAY_ACTIVE);
        final Icon disabledIcon = getIcon(ICON_PLAY_DISABLED);
        final Icon activeIcon = getIcon(ICON_PLAY_PLAYING);
        final Icon overIcon = getIcon(ICON_PLAY_ACTIVE_HOVER);
        // Argument order matters: activeIcon goes into the selectedIcon slot, so a selected play
        // button shows the playing image.
        final JButton button = createControlButton(action, icon, activeIcon,
                overIcon, disabledIcon, action.getType());

        // setRolloverSelectedIcon also turns rollover back on in Swing, even though the button's
        // initialiser set it off.
        button.setRolloverSelectedIcon(getIcon(ICON_PLAY_PLAYING_HOVER));

        // Registered for every property, not only "prefetching", so it also runs on the icon
        // changes it makes itself; the comparison below turns those re-entrant calls into no-ops.
        button.addPropertyChangeListener(new PropertyChangeListener()
        {
            private boolean prefetching = false;

            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                boolean newValue = TransportControlPane.this.playerModel
                        .isPrefetching();

                // Example: the model starts prefetching, so the flag goes false to true and the
                // queing images are installed; setSelectedIcon then fires again, but isPrefetching
                // still equals the flag, so nothing more happens.
                if (this.prefetching != newValue)
                {
                    this.prefetching = newValue;

                    if (this.prefetching)
                    {
                        button.setSelectedIcon(getIcon(ICON_PLAY_QUEING));
                        button.setRolloverSelectedIcon(
                                getIcon(ICON_PLAY_QUEING_HOVER));
                    }
                    else
                    {
                        button.setSelectedIcon(getIcon(ICON_PLAY_PLAYING));
                        button.setRolloverSelectedIcon(
                                getIcon(ICON_PLAY_PLAYING_HOVER));
                    }
                }
            }
        });

        return button;
    }

    /**
     * Builds the four state images for a prefix and delegates; the pressed image serves as both
     * the selected and the pressed icon.
     */
    private JButton createControlButton(String resourcePre,
            final PlayerAction action)
    {
        final Icon icon = getIcon(IconResource.ACTIVE.getResource(resourcePre));
        final Icon activeHoverIcon = getIcon(
                IconResource.ACTIVEHOVER.getResource(resourcePre));
        final Icon disabledIcon = getIcon(
                IconResource.DISABLED.getResource(resourcePre));
        final Icon selectedIcon = getIcon(
                IconResource.SELECTED.getResource(resourcePre));

        return createControlButton(action, icon, selectedIcon, activeHoverIcon,
                disabledIcon, action.getType());
    }

    /**
     * Loads and caches the four state images of one prefix.
     */
    private static void loadIconsForResource(String resourcePre)
    {
        getIcon(IconResource.ACTIVE.getResource(resourcePre));
        getIcon(IconResource.DISABLED.getResource(resourcePre));
        getIcon(IconResource.ACTIVEHOVER.getResource(resourcePre));
        getIcon(IconResource.SELECTED.getResource(resourcePre));
    }

    /**
     * Returns the cached icon for a path, loading it on the first request; a failed load throws
     * rather than caching null, so a later request retries the load.
     */
    private static Icon getIcon(String resource)
    {
        Icon icon = iconCache.get(resource);
        if (icon == null)
        {
            icon = ResourceUtilities.loadIconResource(resource);
            if (icon == null)
            {
                throw new NullPointerException("icon");
            }
            iconCache.put(resource, icon);
        }
        return icon;
    }

    /**
     * Central factory for every control: installs the shaped hit-test UI, keeps the button's
     * selected and enabled state tied to the action, sets the tooltip and icons, sizes the button
     * to its normal icon and registers it by action type.
     */
    private JButton createControlButton(final PlayerAction action,
            final Icon icon, final Icon selectedIcon, final Icon overIcon,
            final Icon disabledIcon, ActionType type)
    {
        // The instance initialiser of this anonymous subclass runs after JButton(action) has
        // copied the action's properties.
        final JButton button = new JButton(action)
        {
            {
                BasicButtonUI buttonUI = new BasicButtonUI()
                {
                    // Off-screen copy of the first icon the button paints, used as its hit-test
                    // mask.
                    BufferedImage bi;

                    @Override
                    protected final void paintIcon(Graphics g, JComponent c,
                            Rectangle iconRect)
                    {
                        // The mask is captured on the first paint only, so later icon swaps (mute,
                        // prefetch, selection) do not change the clickable shape.
                        if (this.bi == null)
                        {
                            this.bi = new BufferedImage(iconRect.width,
                                    iconRect.height, BufferedImage.TYPE_INT_ARGB);
                            Graphics g2 = this.bi.getGraphics();
                            super.paintIcon(g2, c, iconRect);
                            g2.dispose();
                        }
                        // Paints normally on every call; the buffered copy is only for hit
                        // testing.
                        super.paintIcon(g, c, iconRect);
                    }

                    @Override
                    public final boolean contains(JComponent c, int x, int y)
                    {
                        // Before the first paint the mask is null, alpha stays -1 and every point
                        // is rejected.
                        boolean contains = super.contains(c, x, y);
                        int alpha = -1;
                        if (contains && this.bi != null)
                        {
                            // Reads the top byte of the ARGB pixel; e.g. 0x80FF0000 shifts and
                            // masks to 128, which counts as a hit, while alpha 0 or 1 counts as
                            // transparent.
                            alpha = (this.bi.getRGB(x, y) >> 24) & 0xFF;
                        }
                        return contains && alpha > 1;
                    }
                };
                setUI(buttonUI);
                setBorder(null);
                setOpaque(false);
                setBorderPainted(false);
                setBackground(null);
                setFocusPainted(false);
                setFocusable(false);
                // Setting rollover, selected or pressed icons later enables rollover again in
                // Swing, so hover images still work.
                setRolloverEnabled(false);
                // Names the button after its action type, matching the key it is stored under in
                // controlComponentMap.
                setName(type.toString());
            }

        };

        // Mirrors the action's selected state onto the button whenever the action reports an item
        // change.
        action.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(final ItemEvent e)
            {
                final boolean selected = action.isSelected();

                button.setSelected(selected);
            }
        });

        // Any enabled change on the button is overridden by the action's own state. Setting an
        // unchanged value fires no event, so this does not loop.
        button.addPropertyChangeListener("enabled", new PropertyChangeListener() //$NON-NLS-1$
                {
                    @Override
                    public void propertyChange(final PropertyChangeEvent evt)
                    {
                        button.setEnabled(action.isEnabled());
                    }
                });

        // Sets the starting state, since the listeners only react to later changes.
        button.setSelected(action.isSelected());
        button.setEnabled(action.isEnabled());

        String toolTipText = action.getType().getLocalizedName();
        // The shortcut is appended in parentheses only when the helper returns a non-empty string;
        // otherwise the tooltip is just the localized action name.
        String keyStroke = getHumanReadableKeyStroke(action).equals("") //$NON-NLS-1$
                ? "" : "  ( " + getHumanReadableKeyStroke(action) + " )"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        button.setToolTipText(toolTipText + keyStroke);
        // Clears the label that JButton copied from the action, so the button shows only its
        // image.
        button.setText(""); //$NON-NLS-1$

        setButtonIcons(button, icon, selectedIcon, overIcon, disabledIcon);

        // Preferred and maximum size follow the normal icon only, which matches the mask size when
        // all state images share its dimensions.
        button.setPreferredSize(
                new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        button.setMaximumSize(
                new Dimension(icon.getIconWidth(), icon.getIconHeight()));

        // A later button with the same action type replaces the earlier one in the map.
        this.controlComponentMap.put(action.getType(), button);

        return button;
    }

    /**
     * Builds the shortcut text from the accelerator declared on the action type.
     */
    private static String getHumanReadableKeyStroke(final PlayerAction action)
    {
        final KeyStroke stroke = action.getType().getAccelerator();
        return DialogUtilities.getHumanReadableKeyStroke(stroke);
    }

    /**
     * The selected image also serves as the pressed image, so a press looks like the selected
     * state.
     */
    private void setButtonIcons(JButton button, final Icon icon,
            final Icon selectedIcon, final Icon overIcon, final Icon disabledIcon)
    {
        button.setIcon(icon);

        button.setDisabledIcon(disabledIcon);
        button.setRolloverIcon(overIcon);
        button.setSelectedIcon(selectedIcon);
        button.setPressedIcon(selectedIcon);

    }

    /**
     * Resolves the four state images for a prefix and applies them. Used to swap the gain button
     * between the volume and muted sets; the images come from the cache filled at class load.
     */
    private void setButtonIcons(JButton button, String resourcePre)
    {
        final Icon icon = getIcon(IconResource.ACTIVE.getResource(resourcePre));
        final Icon disabledIcon = getIcon(
                IconResource.DISABLED.getResource(resourcePre));
        final Icon activeIcon = getIcon(
                IconResource.SELECTED.getResource(resourcePre));
        final Icon activeHoverIcon = getIcon(
                IconResource.ACTIVEHOVER.getResource(resourcePre));
        setButtonIcons(button, icon, activeIcon, activeHoverIcon, disabledIcon);
    }
}
