/*
 * Base for popup builders that build their menu only when the popup is requested and report name,
 * icon and visibility to a single PropertyChangeListener. Subclasses implement createMenu and call
 * setName or setAction while building. showPopup either builds and shows at once, logging a
 * CommandFailedException and showing nothing, or hands the build to an AvidSwingWorker whose
 * construct runs createMenu under a wait cursor and whose finished shows the result. Showing goes
 * through the ActionManager menu factory, which is given this builder and returns the popup the
 * listener is then attached to.
 */
package net.lorrerel.GUI.menu;

import java.awt.Component;
import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.common.Log;

public abstract class DynamicPopupBuilder implements PopupMenuBuilder {

    public static final String NAME_PROPERTY_NAME = "name"; //$NON-NLS-1$
    public static final String ICON_PROPERTY_NAME = "icon"; //$NON-NLS-1$
    public static final String VISIBLE_PROPERTY_NAME = "visible"; //$NON-NLS-1$
    public static final String TOOLTIP_PROPERTY_NAME = "tooltip"; //$NON-NLS-1$

    /**
     * The only receiver of this builder's events; when it is null, setName and setAction send
     * nothing, and it is also attached to every popup this builder shows.
     */
    private PropertyChangeListener propertyChangeListener;
    private boolean showPopImmediately;

    protected DynamicPopupBuilder() {
    }

    public void setPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        this.propertyChangeListener = propertyChangeListener;
    }

    public void setShowPopImmediately(boolean showPopImmediately) {
        this.showPopImmediately = showPopImmediately;
    }

    public abstract DynamicPopupBuilder createMenu() throws CommandFailedException;

    protected void setName(String value) {
        if (propertyChangeListener != null) {
        	propertyChangeListener.propertyChange(new PropertyChangeEvent(this, NAME_PROPERTY_NAME, null, value));
        }
    }

    protected void setAction(AbstractGUIAction action) {
        if (propertyChangeListener != null) {
        	// A non-null action is needed whenever a listener is set; two events fire, the name
        	// first and then the icon.
        	propertyChangeListener.propertyChange(new PropertyChangeEvent(this, NAME_PROPERTY_NAME, null, action.getName()));
        	propertyChangeListener.propertyChange(new PropertyChangeEvent(this, ICON_PROPERTY_NAME, null, action.getIcon()));
		}
	}

    protected void addNameListener(AbstractGUIAction action) {
    	action.addPropertyChangeListener(getNameListener(action));
    }

    public PropertyChangeListener getNameListener() {
    	return null;
    }

    public PropertyChangeListener getNameListener(AbstractGUIAction action) {
        return getNameListener();
    }

    public void showPopup(Component comp) {
        if (showPopImmediately) {
            try {
                directlyShowPopup(comp, createMenu());
            } catch (CommandFailedException e) {
                Log.write(e);
            }
        } else {
        	createWorker(comp).start();
        }
    }

	private AvidSwingWorker createWorker(final Component comp) {
		AvidSwingWorker worker = new AvidSwingWorker() {
			@Override
			public Object construct() throws Exception {
				Cursor oldCursor = DialogUtilities.getSpecifiedCursor(comp);
				try {
					// The old cursor is read before switching and restored in finally, so a
					// failing createMenu still leaves the component's cursor as it was.
					comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					return createMenu();
				} finally {
					comp.setCursor(oldCursor);
				}
			}

			@Override
			public void finished() {
                DynamicPopupBuilder popupBuilder = (DynamicPopupBuilder) get();
                // The component may have been hidden while the menu was built; then, or when no
                // builder came back, nothing is shown.
                if (popupBuilder != null && comp.isShowing()) {
                	directlyShowPopup(comp, popupBuilder);
                }
			}
		};
		return worker;
	}

	private void directlyShowPopup(Component comp, PopupMenuBuilder popupBuilder) {
	        PopupMenuAdapter popup = ActionManager.getMenuFactory().showPopupMenu(comp, popupBuilder);
	        popup.addPropertyChangeListener(propertyChangeListener);
	        // The listener hears visible go from false to true only because it was attached to the
	        // popup first, so these two lines must keep this order.
	        popup.firePropertyChange(VISIBLE_PROPERTY_NAME, false, true);
	}
}
