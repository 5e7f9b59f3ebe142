package net.lorrerel.GUI.components;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

/**
 * A tristate checkbox.
 * <p/>
 * @see TriStateModel
 */
public class JTriStateBox extends JCheckBox
{
    private Icon otherStateIcon;

    /**
     * Creates an initially unselected tristate checkbox without set text.
     */
    public JTriStateBox()
    {
        this(null, null, TriStateModel.State.NOT_SELECTED_STATE);
    }

    /**
     * Creates an initially deselected tristate checkbox with an icon.
     *
     * @param icon  the not selected icon
     */
    public JTriStateBox(Icon icon)
    {
        this(null, icon, TriStateModel.State.NOT_SELECTED_STATE);
    }

    /**
     * Creates an initially selected tristate checkbox with an icon.
     *
     * @param icon      the not selected icon
     * @param selected  the initial selected state
     */
    public JTriStateBox(Icon icon, TriStateModel.State selected)
    {
        this(null, icon, selected);
    }

    /**
     * Creates an initially deselected tristate checkbox with a text.
     *
     * @param text  the text of the tristate checkbox.
     */
    public JTriStateBox(String text)
    {
        this(text, null, TriStateModel.State.NOT_SELECTED_STATE);
    }

    /**
     * Creates an initially selected tristate checkbox with a text.
     *
     * @param text      the text of the tristate checkbox.
     * @param selected  the initial selected state
     */
    public JTriStateBox(String text, TriStateModel.State selected)
    {
        this(text, null, selected);
    }

    /**
     * Creates an initially deselected tristate checkbox with a text and an
     * icon.
     *
     * @param  text  the text of the tristate checkbox.
     * @param  icon  the not selected icon
     */
    public JTriStateBox(String text, Icon icon)
    {
        this(text, icon, TriStateModel.State.NOT_SELECTED_STATE);
    }

    /**
     * Creates an initially selected tristate checkbox with a text and an icon.
     *
     * @param  text      the text of the tristate checkbox.
     * @param  icon      the not selected icon
     * @param  selected  the initial selected state
     */
    public JTriStateBox(String text, Icon icon, TriStateModel.State selected)
    {
        // The text, icon and selection are set up first. The model is then replaced and the
        // requested state applied, so the initial selection comes only from the third argument.
        super(text, icon, false);
        setModel(new TriStateModel());
        setSelectionState(selected);
    }

    /**
     * Returns true if the {@code SelectionState} state of the box is the
     * {@code OTHER} state
     */
    public boolean isOtherStateSelected()
    {
        // setModel can install a plain model later. The tri-state queries then fall back to
        // two-state behaviour.
        if (getModel() instanceof TriStateModel) {
            return ((TriStateModel) getModel()).isOtherStateSelected();
        }
        return false;
    }

    /**
     * Returns true if the {@code SelectionState} state of the box is the
     * {@code SELECTED} state.
     */
    @Override
    public boolean isSelected()
    {
        return super.isSelected();
    }

    public TriStateModel.State getSelectionState()
    {
        if (getModel() instanceof TriStateModel) {
            return ((TriStateModel) getModel()).getSelectionState();
        }
        // A plain model can only report selected or not selected, never the other state.
        return isSelected() ? TriStateModel.State.SELECTED_STATE : TriStateModel.State.NOT_SELECTED_STATE;
    }

    /**
     * Sets selection state of box.
     */
    public void setSelectionState(TriStateModel.State state)
    {
        // With a non-tri-state model this call is silently ignored.
        if (getModel() instanceof TriStateModel) {
            ((TriStateModel) getModel()).setSelectionState(state);
        }
    }

    /**
     * Sets the state toggle policy.
     */
    public void setStateTogglePolicy(int policy)
    {
        if (getModel() instanceof TriStateModel) {
            ((TriStateModel) getModel()).setStateTogglePolicy(policy);
        }
    }

    /**
     * Gets the current state toggle policy.
     */
    public int getStateTogglePolicy()
    {
        if (getModel() instanceof TriStateModel) {
            return ((TriStateModel) getModel()).getStateTogglePolicy();
        }
        // 0 is returned when no TriStateModel is installed.
        return 0;
    }

    /**
     * Returns the name of the {@code UIManager} key.
     */
    @Override
    public String getUIClassID()
    {
        // Look-and-feel lookup uses this key, so a UI delegate must be registered under
        // "TriStateBoxUI" in UIManager.
        return "TriStateBoxUI";
    }

    /**
     * Sets the icon when "OTHER" state is selected.
     */
    public void setOtherStateIcon(Icon icon)
    {
        // Identity comparison: setting the same instance fires no property change event.
        if (otherStateIcon != icon) {
            Icon old = otherStateIcon;
            otherStateIcon = icon;
            firePropertyChange("otherStateIcon", old, icon);
        }
    }

    /**
     * Gets the icon when "OTHER" state is selected.
     */
    public Icon getOtherStateIcon()
    {
        if (otherStateIcon != null) {
            return otherStateIcon;
        }
        // Without an explicit icon, the look-and-feel default is used. It may be null.
        return UIManager.getIcon("TriStateBox.otherStateIcon");
    }

    /**
     * If "OTHER" state icon is not {@code null} and {@code "OTHER"} state is
     * selected, return the "OTHER" state selected icon.
     */
    @Override
    public Icon getSelectedIcon()
    {
        // In the other state, the other-state icon takes the place of the selected icon. When
        // neither an explicit icon nor a UIManager default exists, the normal selected icon is
        // returned.
        if (isOtherStateSelected()) {
            Icon icon = getOtherStateIcon();
            if (icon != null) {
                return icon;
            }
        }
        return super.getSelectedIcon();
    }
}
