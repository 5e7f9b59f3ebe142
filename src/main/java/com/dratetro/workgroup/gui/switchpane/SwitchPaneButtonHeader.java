/*
 * Builds a header bar for a node switch pane with sort-by, view-preset and filter drop-downs, then
 * toggle buttons for three view types and for the thumbnail sizes. The constructor checks its
 * arguments, listens to the pane's property changes, and installs a size toggle policy from the
 * shared dimension list. It then builds the controls in a fixed order, so they appear left to
 * right as created. The listener re-selects buttons when the pane's view type, dimension or
 * extended mode change from elsewhere, and turns a thumbnail size update into the matching
 * dimension. The size buttons line up by index with the static dimension list and with the size
 * icon and name arrays.
 */
package com.dratetro.workgroup.gui.switchpane;

import com.dratetro.workgroup.gui.components.ViewButtonHeader;
import com.dratetro.workgroup.gui.switchpane.menu.FilterMenuBuilder;
import com.dratetro.workgroup.gui.switchpane.menu.ViewPresetMenuBuilder;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.DropDownButton;
import net.lorrerel.GUI.menu.DynamicPopupBuilder;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.SwitchPaneView;
import net.lorrerel.GUI.switchpane.ThumbnailDimension;
import net.lorrerel.GUI.switchpane.ThumbnailSizeAction;
import net.lorrerel.GUI.switchpane.ThumbnailSizeTogglePolicy;
import net.lorrerel.GUI.switchpane.ThumbnailView;
import net.lorrerel.GUI.switchpane.ViewType;
import net.lorrerel.GUI.switchpane.ViewTypeAction;
import net.lorrerel.GUI.switchpane.menu.SortMenuBuilder;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Settings;

import org.jetbrains.annotations.NonNls;

public class SwitchPaneButtonHeader extends ViewButtonHeader {
    private final NodeSwitchPane switchPane;

    /**
     * Indexed like types, so typeButton[i] is the toggle for types[i].
     */
    private JToggleButton[] typeButton;
    /**
     * Indexed like getThumbDimensionList(); updateSizeButton checks that the two lengths match.
     */
    private AbstractButton[] sizeButton;
    /**
     * Built lazily and shared by every header instance; see getThumbDimensionList.
     */
    private static List<ThumbnailDimension> dimensionList;
    private DropDownButton filterButton;
    private DropDownButton presetButton;
    /**
     * Component names for the header and its controls all start with this prefix, so each control
     * gets a predictable, distinct name.
     */
    static final String PANE_HEADER_NAME = "pane.button.header";
    static final String SORT_BY_MENU_BUTTON = PANE_HEADER_NAME + ".sortby.menu";
    static final String FILTER_MENU_BUTTON = PANE_HEADER_NAME + ".filter.menu";
    static final String PRESET_MENU_BUTTON = PANE_HEADER_NAME + ".preset.menu";
    static final String VIEW_TYPE_BUTTON_PREFIX = PANE_HEADER_NAME + ".view.type.button.";
    static final String SIZE_BUTTON_PREFIX = PANE_HEADER_NAME + ".size.button.";

    /**
     * This order sets the order of typeButton and of both type icon arrays.
     */
    private static final ViewType[] types = { ViewType.TABLE_VIEW, ViewType.CARD_VIEW, ViewType.THUMBNAIL_VIEW };

    @NonNls
    private static final String[] typeIconResources = {
        "SwitchPaneButtonHeader.Toggle.list",
        "SwitchPaneButtonHeader.Toggle.card",
        "SwitchPaneButtonHeader.Toggle.thumb"
        };
    /** same order as above */
    @NonNls
    private static final String[] extendedModetypeIconResources = {
        null,
        "SwitchPaneButtonHeader.Toggle.extendedMode.card",
        "SwitchPaneButtonHeader.Toggle.extendedMode.thumb"
        };
    /**
     * Indexed like the dimension list: small, medium, large.
     */
    @NonNls
    private static final String[] sizeIconResources = {
        "SwitchPaneButtonHeader.Sizer.smallIcon",
        "SwitchPaneButtonHeader.Sizer.mediumIcon",
        "SwitchPaneButtonHeader.Sizer.largeIcon"
        };
    /**
     * Tooltips for the size buttons, which also go into their component names; they are looked up
     * once, when the class loads.
     */
    static final String[] sizeNames = {
        GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.view.DefaultSwitchPaneViewHeader.Sizer.Tooltip.Small"),
        GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.view.DefaultSwitchPaneViewHeader.Sizer.Tooltip.Medium"),
        GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.view.DefaultSwitchPaneViewHeader.Sizer.Tooltip.Large")
        };

    /**
     * The two-argument constructor uses this as its default view-preset popup builder.
     */
    public static DynamicPopupBuilder createDefaultPresetPopupBuilder(NodeSwitchPane nodeSwitchPane) {
        return new ViewPresetMenuBuilder(nodeSwitchPane);
    }

    /**
     * Create a default header
     * @param nodeSwitchPane
     * @param baseNodeFilter use this filter as the 'Root' filter where all filters are based on
     */
    public SwitchPaneButtonHeader(NodeSwitchPane nodeSwitchPane, NodeFilter baseNodeFilter) {
        this(nodeSwitchPane, baseNodeFilter, createDefaultPresetPopupBuilder(nodeSwitchPane));
    }

    /**
     *
     * @param nodeSwitchPane
     * @param baseNodeFilter use this filter as the 'Root' filter where all filters are based on
     * @param viewPresetPopupBuilder popup builder used in ViewPresets combo box
     */
    public SwitchPaneButtonHeader(NodeSwitchPane nodeSwitchPane, NodeFilter baseNodeFilter, DynamicPopupBuilder viewPresetPopupBuilder) {
        // Wraps the base filter in the default filter model, then delegates.
        this(nodeSwitchPane, FilterMenuBuilder.createDefaultFilterModel(baseNodeFilter), viewPresetPopupBuilder);
    }

    /**
     * Create a header with custom FilterModel
     * @param nodeSwitchPane
     * @param filterModel model used in the filters combo box
     * @param viewPresetPopupBuilder popup builder used in ViewPresets combo box
     */
    public SwitchPaneButtonHeader(NodeSwitchPane nodeSwitchPane, FilterModel filterModel, DynamicPopupBuilder viewPresetPopupBuilder) {
        // Both checks run before any listener is registered, so a null argument leaves the pane
        // untouched.
        if (nodeSwitchPane == null) {
            throw new NullPointerException("switchPane");
        }
        if (viewPresetPopupBuilder == null) {
            throw new NullPointerException("viewPresetPopupBuilder");
        }
        this.switchPane = nodeSwitchPane;
        // keep the buttons in sync with the current view settings (only in the case someone else changes them)
        nodeSwitchPane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                // These changes only require the existing buttons to be re-selected.
                if (propertyName.equals("thumbnailDimension") ||
                    propertyName.equals("viewType") ||
                    propertyName.equals("extendedViewMode")) {
                    updateButtons();
                }
                // The update carries only a Size. updateSizeButton returns the matching dimension
                // only when its button was not already selected, and only then is the pane set to
                // it, with false as the second argument.
                if (propertyName.equals("thumbnailSizeUpdate")) {
                    ThumbnailDimension.Size thumbnailSize = (ThumbnailDimension.Size) evt.getNewValue();
                    ThumbnailDimension dim = updateSizeButton(thumbnailSize);
                    if (dim != null) {
                        SwitchPaneButtonHeader.this.switchPane.setThumbnailDimension(dim, false);
                    }
                }
            }

        });
        setOpaque(false);
        setName(PANE_HEADER_NAME);
        // The policy receives the same list the size buttons are built from, so both agree on the
        // order of sizes.
        nodeSwitchPane.setThumbnailTogglePolicy(new ThumbnailSizeTogglePolicy(SwitchPaneButtonHeader.getThumbDimensionList()));
        // The init order sets the layout from left to right. initToggleViewActions also reads the
        // pane's selected view and thumbnail dimension, so both must already be set.
        initSortByDropDown();
        initViewPresetDropDown(viewPresetPopupBuilder);
        initFilterDropDown(filterModel);
        initToggleViewActions();
    }

    public void setViewPresetDropDownVisble(final boolean visible){
        presetButton.setVisible(visible);
    }

    public boolean isViewPresetDropDownVisible(){
        return presetButton.isVisible();
    }

    public void setFilterDropDownVisible(final boolean visible){
        filterButton.setVisible(visible);
    }

    public boolean isFilterDropDownVisible(){
        return filterButton.isVisible();
    }

    /**
     * Synchronized so that concurrent first calls build the list only once; later calls return the
     * same list, whose order must match sizeIconResources and sizeNames.
     */
    public static synchronized List<ThumbnailDimension> getThumbDimensionList() {

        if (dimensionList == null) {
            dimensionList = new ArrayList<ThumbnailDimension>(3);

            dimensionList.add(new ThumbnailDimension(ThumbnailDimension.Size.small, 96, 1.33));
            dimensionList.add(new ThumbnailDimension(ThumbnailDimension.Size.medium, 128, 1D));
            dimensionList.add(new ThumbnailDimension(ThumbnailDimension.Size.large, 256, 1D));
        }
        return dimensionList;
    }

    /**
     * Splits the range from min to max into three equal bands. Example: min 100 and max 400 give a
     * third of 100, so width 200 is small (at most 200), 250 is medium (at most 300) and 350 is
     * large. Integer division drops the remainder: min 100 and max 200 give 33, so widths up to
     * 166 are small or medium and 167 and above are large.
     */
    public static ThumbnailDimension.Size toPredefinedDimensionSize(int minColumnWidth,
      int maxColumnWidth, int columnWidth)   {

        // These run only when assertions are enabled; otherwise a width below min falls into small
        // and a width above max falls into large.
        assert maxColumnWidth >= columnWidth;
        assert columnWidth >= minColumnWidth;

        // 1/3 of the with
        int thirdth = (maxColumnWidth - minColumnWidth) / 3;
        if (columnWidth <= (minColumnWidth + thirdth)) {
            return ThumbnailDimension.Size.small;
        } else if (columnWidth <= (minColumnWidth + 2*thirdth)) {
            return ThumbnailDimension.Size.medium;
        } else {
            return ThumbnailDimension.Size.large;
        }
    }

    /**
     * Unlike the other two drop-downs, this button is not kept in a field, so no method here can
     * change its visibility.
     */
    private void initSortByDropDown(){

        DropDownButton button = new DropDownButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.switchpane.SwitchPaneButtonHeader.menubutton.sort_by"));
        button.setName(SORT_BY_MENU_BUTTON);
        SortMenuBuilder menuBuilder=new SortMenuBuilder(switchPane);
        button.setPopupBuilder(menuBuilder);
        switchPane.addPropertyChangeListener(menuBuilder.getNameListener());

        addComponent(button);
        addSeparator();
    }
    private void initViewPresetDropDown(DynamicPopupBuilder popupBuilder){
        presetButton = new DropDownButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.switchpane.SwitchPaneButtonHeader.menubutton.view_presets"));
        presetButton.setName(PRESET_MENU_BUTTON);

        presetButton.setPopupBuilder(popupBuilder);
        switchPane.addPropertyChangeListener(popupBuilder.getNameListener());

        addComponent(presetButton);
        addSeparator();
    }

    private void initFilterDropDown(FilterModel filterModel){


        filterButton = new DropDownButton(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.switchpane.SwitchPaneButtonHeader.menubutton.filters"));
        filterButton.setName(FILTER_MENU_BUTTON);
        // The menu is built from the model given to the constructor, and no pane listener is
        // registered for it, unlike the other two drop-downs.
        filterButton.setPopupBuilder(new FilterMenuBuilder(switchPane, filterModel));

        addComponent(filterButton);
        addSeparator();

    }
    private void initToggleViewActions() {
        // The global setting is read once here, only to choose the first icons; updateButtons
        // later takes the mode from the selected thumbnail view.
        boolean isExtendedModeEnabled = Settings.getInstance().getBoolean("extendedViewMode", false);
        ThumbnailDimension thumbDim = switchPane.getThumbnailDimension();
        // The selected view must be a SwitchPaneView; any other view makes this cast throw
        // ClassCastException.
        ViewType type = ((SwitchPaneView) switchPane.getSelectedView()).getViewType();

        ButtonGroup typeGroup = new ButtonGroup();
        ButtonGroup sizeGroup = new ButtonGroup();

        List<ThumbnailDimension> dimList = getThumbDimensionList();

        typeButton = new JToggleButton[types.length];
        sizeButton = new AbstractButton[dimList.size()];

        for (int i = 0; i < types.length; i++) {
            ViewTypeAction typeAction = new ViewTypeAction(switchPane, types[i]);
            // The extended-mode icon is used only when the setting is on and an icon exists; the
            // table view has no such icon, so it always gets its normal icon.
            typeButton[i] = createToggleButton(isExtendedModeEnabled ? extendedModetypeIconResources[i] != null ? extendedModetypeIconResources[i] : typeIconResources[i] : typeIconResources[i]);
            // Only the card and thumbnail buttons get the handler that toggles extended mode.
            if (types[i] != ViewType.TABLE_VIEW) {
                typeButton[i].addMouseListener(new ExtendedModeMouseHandler(typeButton[i]));
            }
            typeButton[i].addActionListener(typeAction);
            // The button that matches the current view type starts selected, and the button group
            // keeps the others off.
            typeButton[i].setSelected(type == types[i]);
            typeButton[i].setToolTipText(types[i].getName());
            typeButton[i].setName(VIEW_TYPE_BUTTON_PREFIX + types[i].getComponentName());
            typeButton[i].setFocusable(false);
            typeGroup.add(typeButton[i]);
            addButton(typeButton[i]);

        }

        addSeparator();

        for (int i = 0; i < dimList.size(); i++) {
            ThumbnailDimension dim = dimList.get(i);
            // Index i ties each dimension to its icon and tooltip, so a list longer than three
            // would run past these arrays.
            sizeButton[i] = createToggleButton(sizeIconResources[i]);
            // ThumbnailDimension.equals decides which size button starts selected.
            sizeButton[i].setSelected(thumbDim.equals(dim));
            sizeButton[i].addActionListener(new ThumbnailSizeAction(switchPane, dim));
            sizeButton[i].setToolTipText(sizeNames[i]);
            sizeButton[i].setName(SIZE_BUTTON_PREFIX + sizeNames[i]);
            sizeButton[i].setFocusable(false);
            sizeGroup.add(sizeButton[i]);
            addButton(sizeButton[i]);
        }

        addSeparator();

    }

    /**
     * Re-selects the buttons from the pane's current state; setSelected on a toggle button fires
     * no action event, so the pane is not changed again.
     */
    private void updateButtons() {
        List<ThumbnailDimension> dimList = getThumbDimensionList();


        // indexOf compares with equals; a dimension that is not in the shared list selects no size
        // button and leaves the previous selection as it was.
        int index = dimList.indexOf(switchPane.getThumbnailDimension());
        if (index > -1) {
            sizeButton[index].setSelected(true);
        }

        SwitchPaneView view = (SwitchPaneView) switchPane.getSelectedView();
        boolean extendedModeEnabled = false;
        // Extended mode is read only from a thumbnail view; any other view keeps the flag false
        // and uses the normal icon.
        if (view instanceof ThumbnailView) {
            extendedModeEnabled = ((ThumbnailView) view).isExtendedModeEnabled();
        }
        ViewType type = view.getViewType();

        for (int i = 0; i < types.length; i++) {
            if (types[i].equals( type)){
                typeButton[i].setSelected(true);
                // Only the selected type button gets a new icon; the other buttons keep the icons
                // they already had.
                typeButton[i].setIcon(UIManager.getIcon(extendedModeEnabled? extendedModetypeIconResources[i] : typeIconResources[i]));
                break;
            }
        }
    }

    /**
     * Selects the size button whose dimension has the given Size and returns that dimension. It
     * returns null when no dimension matches or when that button is already selected, so the
     * caller only passes real changes to the pane.
     */
    private ThumbnailDimension updateSizeButton(ThumbnailDimension.Size size) {
        List<ThumbnailDimension> dims = getThumbDimensionList();
        // Guards the index alignment between the shared list and the buttons built from it.
        if (dims.size() != sizeButton.length) {
            throw new AssertionError("thumbnail dimensions size not equal to thumbnail buttons size");
        }
        for (int i = 0; i < dims.size(); i++) {
            if (dims.get(i).getSize().equals(size) && !sizeButton[i].isSelected()) {
                sizeButton[i].setSelected(true);
                return dims.get(i);
            }
        }
        return null;
    }

    /**
     * Pressing a card or thumbnail button that is already selected toggles the pane's extended
     * mode; pressing an unselected one does nothing here.
     */
    private class ExtendedModeMouseHandler extends MouseAdapter {
        private final JToggleButton button;

        public ExtendedModeMouseHandler(JToggleButton button) {
            this.button = button;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // isSelected is read on press, before the click's action runs on release, so the first
            // click on an unselected button only switches the view.
            if (e.getSource() == button && button.isSelected()) {
                switchPane.toggleExtendedViewMode();
                updateButtons();
            }
        }
    }
}
