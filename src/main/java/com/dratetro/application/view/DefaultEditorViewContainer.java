package com.dratetro.application.view;

import com.dratetro.application.EditorApplication;
import com.dratetro.application.FocusAwareTitleBar;
import com.dratetro.application.ViewDescription;
import com.dratetro.workgroup.gui.view.DefaultViewComponent;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;

import net.lorrerel.GUI.vcf.DefaultNodeViewContainer;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.event.NewViewEvent;
import net.lorrerel.GUI.vcf.event.NewViewEventListener;
import net.lorrerel.GUI.vcf.event.ViewContainerAdapter;
import net.lorrerel.GUI.vcf.event.ViewContainerEvent;

/**
 * An editor view container manages one ViewDescription. It can be hidden on invocation of the hide
 * action (if allowed) through the EditorApplication.
 */
public class DefaultEditorViewContainer extends DefaultNodeViewContainer implements NewViewEventListener {
    private final ViewDescription description;

    /**
     * Creates a new editor view container. Initially sets a default view component and a title bar
     * with the display name of the given {@code description}.
     * 
     * @param description
     *            A ViewDescription that describes what view to add and the look of the container.
     */
    public DefaultEditorViewContainer(ViewDescription description) {
        this.description = description;
        // The container passes selection on to the views it holds.
        setSynthesizeSelectionEvent(true);
        setDefaultView(new DefaultViewComponent());
        setTitleBar(new FocusAwareTitleBar(description.getDetails().getDisplayName()));
        // The title bar is named after the container, so it can be looked up by name. This uses
        // the container's name at construction time.
        getTitleBar().setName(getName() + ".titlebar");
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
        // Only views that are not always visible get a hide action. Always-visible views cannot be
        // hidden through it.
        if (!description.getDetails().isConstantVisible()) {
            installCloseActionHandler(description);
        }
        addNewViewEventListener(this);
    }

    /**
     * Gets the description that describes this view container and the view it manages.
     * 
     * @return the view description describing this views appearance
     */
    public ViewDescription getViewDescription() {
        return description;
    }

    /**
     * Processes a {@code NewViewEvent}. If it is of the same location id as registered for this
     * container, it adds the view to the containers model if not yet consumed.
     * 
     * @param event
     *            The NewViewEvent.
     */
    @Override
    public void newView(NewViewEvent event) {
        // Each view event is taken by the first matching container and consumed. Later containers
        // with the same location id ignore it.
        if (event.isConsumed() || event.getLocationId() != description.getDetails().getLocationId()) {
            return;
        }
        View view = event.getFactory().createView(new ViewContext());
        getModel().addView(view);
        if (event.isSelectView()) {
            view.selectView();
        }
        // The event is consumed only after the view has been added and, if requested, selected.
        event.consume();
    }

    private void installCloseActionHandler(final ViewDescription description) {
        // A single hide action is shared by every view in this container. It hides the whole
        // description through the application.
        final Action hideAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                EditorApplication.getInstance().setVisible(description, false);
            }
        };
        getModel().addViewContainerListener(new ViewContainerAdapter() {
            @Override
            public void viewAdded(ViewContainerEvent event) {
                event.getView().getActionMap().put(View.HIDE_ACTION_KEY, hideAction);
            }

            @Override
            public void viewRemoved(ViewContainerEvent event) {
                Action action = event.getView().getActionMap().get(View.HIDE_ACTION_KEY);
                // The entry is removed only if it is still this container's own action. An action
                // the view replaced itself is left in place.
                if (action == hideAction) {
                    event.getView().getActionMap().remove(View.HIDE_ACTION_KEY);
                }
            }
        });
    }
}
