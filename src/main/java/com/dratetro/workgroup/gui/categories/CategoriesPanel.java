/*
 * Shows the categories of a CategoryModel as a column of tri-state check boxes under an
 * explanation text, and reports user edits to change listeners. Setting a model registers this
 * panel as its observer, and the model's addObserver starts a loader job, so a loading label is
 * shown until the model notifies. update then rebuilds the content on the event dispatch thread.
 * Each box writes its state back into its CategoryItem, and isModelEdited stays true from the
 * first box change until the next rebuild.
 */
package com.dratetro.workgroup.gui.categories;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.JTriStateBox;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.components.TriStateModel;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;

/**
 * Observes at most one CategoryModel at a time; change listeners live in the listenerList
 * inherited from JComponent.
 */
public class CategoriesPanel extends JPanel implements Observer {

	private CategoryModel model;
	/**
	 * Picks which localized explanation text addExplanation shows; starts false.
	 */
	private boolean isMultipleMode = false;
	private JPanel loadingMessagePanel;
	/**
	 * True once any check box has changed since the content was last rebuilt from the model.
	 */
	private boolean modelEdited = false;

	/**
	 * Leaves the panel empty; nothing is shown until setModel is called.
	 */
	public CategoriesPanel() {
	}

	public CategoriesPanel(CategoryModel model) {
		this.setModel(model);
	}

	/**
	 * Passing the current model again does nothing. Otherwise the old model is detached first so
	 * its later notifications no longer rebuild this panel, then the new one is attached, which
	 * starts its reload, and a "model" property change carries old and new values. A null model
	 * still gets the loading page, which then stays because nothing will notify.
	 */
	public void setModel(CategoryModel model) {
		if (this.model != model) {
			CategoryModel oldModel = this.model;
			if (this.model != null) {
				this.model.deleteObserver(this);
			}
			this.model = model;
			if (this.model != null) {
				this.model.addObserver(this);
			}
			this.initLoadingPage();
			firePropertyChange("model", oldModel, this.model);
		}
	}

	public CategoryModel getModel() {
		return this.model;
	}

    /**
     * Replaces every child with one centered, localized loading label; updateContentPanel clears
     * it once the model has loaded.
     */
    protected void initLoadingPage() {
        this.removeAll();
        this.setLayout(new BorderLayout());
        this.loadingMessagePanel = new JPanel(new BorderLayout());
        JLabel label = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.CategoriesDialog.loadingMessage"));
        label.setHorizontalAlignment(JLabel.CENTER);
        this.loadingMessagePanel.add(label, BorderLayout.CENTER);
        this.add(this.loadingMessagePanel);
    }
    
    /**
     * Rebuilds the whole panel from the model's current lists; with no model it ends up empty. The
     * explanation goes in row 0 with no vertical weight and the scroll pane in row 1 with weighty
     * 1, so only the list grows when the panel is resized.
     */
    private void updateContentPanel() {
    	this.removeAll();

        if (this.model == null) {
            return;
        }

        if (this.loadingMessagePanel != null) {
            this.remove(this.loadingMessagePanel);
        }

        this.setLayout(new GridBagLayout());
        this.invalidate();
        JPanel explanationPanel = new JPanel(new BorderLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.weighty = 0;
        gc.insets = new Insets(5, 5, 5, 5);
        this.addExplanation(explanationPanel);
        this.add(explanationPanel, gc);

        JPanel contentPanel = new JPanel(new GridBagLayout());
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        // setContent replaces the model's lists instead of changing them, so these iterators keep
        // walking the lists that were current here even if a new load finishes meanwhile.
        Iterator invalidItemsIterator = this.model.invalidItemsIterator();
        Iterator iter = this.model.iterator();

        int gridy = 0;
        gc = new GridBagConstraints();
        gc.insets = new Insets(3, 3, 5, 3);

        gc.gridy = gridy++;

        // The no-items message depends only on whether the loader saw a valid item; invalid items
        // may still be listed below it.
        if (!this.model.hasValidItems()) {
            this.addNoItemsMessage(contentPanel);
        }

        if (iter.hasNext() && contentPanel.getComponentCount() > 0) {
            contentPanel.add(Box.createVerticalStrut(5));
        }

        // The main list holds valid and invalid items alike; addItem draws only the valid ones,
        // and the invalid ones are drawn again below their own header.
        while (iter.hasNext()) {
            gc.gridy = gridy++;
            this.addItem(contentPanel, (CategoryItem)iter.next());
        }

        if (invalidItemsIterator.hasNext()) {
            if (contentPanel.getComponentCount() > 0) {
                contentPanel.add(Box.createVerticalStrut(5));
            }
            this.addInvalidItemHeader(contentPanel);
        }

        while (invalidItemsIterator.hasNext()) {
            this.addInvalidItem(contentPanel, (CategoryItem)invalidItemsIterator.next());
        }

        NXNScrollPane scrollPane = new NXNScrollPane(contentPanel);
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.gridx = 0;
        gc.gridy = 1;
        gc.insets = new Insets(5, 5, 5, 5);
        this.add(scrollPane, gc);
        this.revalidate();
        // Reset before notifying, so listeners reacting to this event read false from
        // isModelEdited.
        this.modelEdited = false;
        this.fireChangeEvent();
    }
    
    /**
     * A read-only, transparent text area with word wrapping lets the localized explanation wrap to
     * the panel width.
     */
    private void addExplanation(JPanel explanationPanel) {
        JTextArea explanationField = new JTextArea();
        explanationField.setEditable(false);
        explanationField.setFont(UIManager.getFont("InfoTextField.font"));

        if (this.isMultipleMode) {
            explanationField.setText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.CategoriesDialog.explanation.multiple"));
        } else {
            explanationField.setText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.CategoriesDialog.explanation.single"));
        }

        explanationField.setLineWrap(true);
        explanationField.setWrapStyleWord(true);
        explanationField.setOpaque(false);
        explanationPanel.add(explanationField, BorderLayout.CENTER);
    }
    
    private void addNoItemsMessage(JPanel panel) {
        panel.add(new JLabel(" " + GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.CategoriesDialog.message.noItems")));
        panel.add(Box.createVerticalStrut(5));
    }

    /**
     * Invalid items are skipped here; addInvalidItem draws them under the invalid-items header.
     */
    private void addItem(JPanel panel, CategoryItem item) {
        if (!item.isValid()) {
            return;
        }

        panel.add(this.createBox(item));
    }

    private void addInvalidItemHeader(JPanel panel) {
        panel.add(new JLabel(" " + GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.categories.CategoriesDialog.headline.invalidItems")));
    }

    private void addInvalidItem(JPanel panel, CategoryItem item) {
        panel.add(this.createBox(item));
    }

	/**
	 * The box shows the category value and is named after this panel's name plus that value. An
	 * ignored item starts in the third state with toggle policy 1; any other item starts checked
	 * exactly when enabled. Each change copies isSelected into enabled and isOtherStateSelected
	 * into ignore, then marks the panel edited.
	 */
	private JTriStateBox createBox(final CategoryItem item) {
		final JTriStateBox box = new JTriStateBox(item.getValue());
		box.setName(this.getName() + ".checkbox." + item.getValue());
		if (item.isIgnore()) {
			box.setStateTogglePolicy(1);
			box.setSelectionState(TriStateModel.State.OTHER_SELECTED_STATE);
		} else {
			box.setSelected(item.isEnabled());
		}
		box.addChangeListener(new ChangeListener() {

			@Override
            public void stateChanged(ChangeEvent e) {
				item.setEnabled(box.isSelected());
				item.setIgnore(box.isOtherStateSelected());
				CategoriesPanel.this.notifyModelEdited();
			}
		});
		return box;
	}

	@Override
    public void update(Observable o, final Object arg) {
		if (arg instanceof Exception) {
			ShowMessageDialogInvoker.handleException(this, (Exception) arg);

		} else if (SwingUtilities.isEventDispatchThread()) {
			this.updateContentPanel();

		} else {
			SwingTask.invokeLater(new Runnable() {

				@Override
                public void run() {
					CategoriesPanel.this.updateContentPanel();
				}
			});
		}
	}

	public boolean isModelEdited() {
		return this.modelEdited;
	}

	private void notifyModelEdited() {
		this.modelEdited = true;
		this.fireChangeEvent();
	}

    public void addChangeListener(ChangeListener l) {
        this.listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        this.listenerList.remove(ChangeListener.class, l);
    }

    /**
     * The event is created lazily, so none is allocated when there are no listeners, and the same
     * instance is passed to every listener.
     */
    protected void fireChangeEvent() {
        Object[] listeners = this.listenerList.getListeners(ChangeListener.class);
        ChangeEvent event = null;

        for(int i = 0; i < listeners.length; ++i) {
            if (event == null) {
                event = new ChangeEvent(this);
            }

            ((ChangeListener)listeners[i]).stateChanged(event);
        }
    }
    
}
