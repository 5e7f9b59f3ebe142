/*
 * Builds a modal delete dialog around a DeletePanel and turns the user's choice into the sets the
 * caller reads after the dialog hides. A caller constructs it, passes candidates through
 * setContent, brackets any slow work with loadingStarted and loadingFinished, shows it, and then
 * reads getSelectedOption, getAssetsToDelete and getMediaToDelete. UpdateHandler listens to both
 * options table models and to the delete-mode radio buttons, so each change recomputes whether
 * Delete is enabled. DeleteAction and CancelAction record the option and hide the dialog, while
 * dispose saves the window state and split-pane divider for the next instance.
 */
package com.dratetro.workgroup.gui.dialog;

import com.dratetro.workgroup.gui.dialog.enhancedDelete.AssetSummaryBean;
import com.dratetro.workgroup.gui.dialog.enhancedDelete.DeletableAssetsData;
import com.dratetro.workgroup.gui.dialog.enhancedDelete.DeletePanel;
import com.dratetro.workgroup.gui.dialog.enhancedDelete.DeletePanel.DeleteMode;
import com.dratetro.workgroup.gui.dialog.enhancedDelete.DeleteSummaryBean;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.busy.BusyIndicator;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.SizedButtonFactory;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.commands.enhancedDelete.DeletableAssetType;
import net.lorrerel.JXDK.commands.enhancedDelete.MediaIdentifier;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.common.Settings;

public class EnhancedDeleteDialog extends JDialog {

    /**
     * Built from getClass(), so a subclass stores its divider position under its own key; dispose
     * writes this key and the constructor reads it back.
     */
    private final String SPLITPANE_LOCATION_SETTING = this.getClass().getName() + "Split Pane location";
	
	private DeletePanel deletePanel;
	private UpdateHandler updateHandler;
	private BusyIndicator busyIndicator;
    private DeleteAction deleteAction; 
    /**
     * Starts empty and is replaced, not filled, by DeleteAction, so callers see an empty set
     * unless Delete picked an asset mode.
     */
    private Set<Handle> assetsToDelete = new HashSet<Handle>();
    private Set<MediaIdentifier> mediaToDelete = new HashSet<MediaIdentifier>();
    
    public static final int CANCEL_OPTION = 0;
    public static final int DELETE_OPTION = 1;
    
    /**
     * Stays -1 until a button or Escape runs an action; hiding the dialog any other way leaves -1.
     */
    private int option = -1;
   
    static final String DIALOG_NAME = "enhanced.delete.dialog";
    static final String DELETE_BUTTON = DIALOG_NAME + ".delete.button";
    static final String CANCEL_BUTTON = DIALOG_NAME + ".cancel.button";
    static final String BUSY_INDICATOR = DIALOG_NAME + ".busy.inidcator";
    
    public EnhancedDeleteDialog(Frame frame) throws HeadlessException 
    {
        super(frame, "Delete", true);

        setName(DIALOG_NAME); //for finders
        
		busyIndicator = new BusyIndicator();
		busyIndicator.setName(BUSY_INDICATOR); //for finders

        // Must run before the listener registration and updateDeleteButtonState below, because it
        // creates both deletePanel and deleteAction.
        initComponents();

        //Esc.key
        getRootPane().registerKeyboardAction(new CancelAction(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        updateHandler = new UpdateHandler();
		deletePanel.getAssetOptionsPanel().getAssetOptionsTableModel().addPropertyChangeListener(updateHandler);
		deletePanel.getMediaOptionsPanel().getMediaOptionsTableModel().addPropertyChangeListener(updateHandler);
        deletePanel.addDeleteModeListener(updateHandler); //radio-btn's
        
        // Sets the initial enabled state so Delete does not start enabled before any selection
        // event arrives.
        updateDeleteButtonState();
        pack();

        // Deferred to the event queue so the divider is placed after the constructor finishes; a
        // fraction needs the pane's real size, e.g. 0.6 of a 500 px extent puts the divider at 300
        // px.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                int dividerLocation = Settings.getInstance().getInt(SPLITPANE_LOCATION_SETTING, -1);
                // -1 is the default passed to getInt and means no position has been stored yet.
                if (dividerLocation == -1)
                {
                    deletePanel.getSplitPane().setDividerLocation(0.6d);
                }
                else
                {
                    deletePanel.getSplitPane().setDividerLocation(dividerLocation);
                }
            }
        });
        
        // Keyed by the class name, the same key dispose uses when it stores the state.
        DialogUtilities.restoreWindowState(getClass().getName(), this, new Dimension(600,650));
    }
	
	public void setContent(String pathLimit, List<DbNode> deleteCandidates) {
		// An empty list is ignored, so the panel keeps whatever content it already had.
		if (!deleteCandidates.isEmpty()) {
		    deletePanel.setContent(pathLimit, deleteCandidates);
		}
	}

	public void loadingStarted() {
		busyIndicator.show(this, "Calculating...");
	}

	public void loadingFinished() {
		busyIndicator.hide();
	}

	@Override
	public void dispose() {
	    // Saving sits in try with super.dispose in finally, so the dialog is still released if
	    // storing the settings throws.
	    try
	    {
	        DialogUtilities.storeWindowState(getClass().getName(), this);
	        Settings.getInstance().set(SPLITPANE_LOCATION_SETTING, deletePanel.getSplitPane().getDividerLocation());
	    }
	    finally
	    {
	        super.dispose();
	    }
	}
	
	/**
	 * Returns a set of assets that should be deleted.
	 * @return A set of assets to be deleted.
	 */
	public Set<Handle> getAssetsToDelete() {
		return assetsToDelete ;
	}

	/**
     * Returns a set of media assets that should be deleted.
     * @return A set of media assets to be deleted.
     */
    public Set<MediaIdentifier> getMediaToDelete() {
        return mediaToDelete;
    }
	
	/**
	 * Returns the chosen action choice. 
	 * @return one of {@link #CANCEL_OPTION} or {@link #DELETE_OPTION}.
	 */
	public int getSelectedOption() {
	    return option;
	}

	
	public void performDeleteAction() {
	    // Calls actionPerformed directly, so it runs even while the Delete button is disabled; the
	    // null event is fine because the action never reads it.
	    deleteAction.actionPerformed(null);
	}
	
	private void initComponents() {
		
		this.setLayout(new BorderLayout());
		
		JPanel mainPanel = createMainPanel() ;
		JPanel buttonsPanel = createButtonPanel();
		
		this.add(mainPanel, BorderLayout.CENTER);
		this.add(buttonsPanel, BorderLayout.SOUTH);
	}

	private JPanel createMainPanel() 
	{	 
		// Passes the dialog itself to the panel, and this field must be set before anything
		// touches deletePanel.
		deletePanel = new DeletePanel(this);
		return deletePanel;
	}
	
	private JPanel createButtonPanel() 
	{
		JPanel panel = new JPanel(new BorderLayout());

		JPanel buttonsPanel = new JPanel();

		SizedButtonFactory sbf = new SizedButtonFactory(true);
        // Kept as a field so updateDeleteButtonState and performDeleteAction can reach the same
        // action object the button uses.
        deleteAction = new DeleteAction(); 
	    JButton deleteButton = sbf.createButton(deleteAction );
	    deleteButton.setName(DELETE_BUTTON); //for finders
        buttonsPanel.add(deleteButton);
        
	    JButton cancelButton = sbf.createButton(new CancelAction());
	    cancelButton.setName(CANCEL_BUTTON); //for finders
        buttonsPanel.add(cancelButton);
        panel.add(buttonsPanel, BorderLayout.EAST);

        return panel;
	}

    private class DeleteAction extends AbstractAction
    {
        private static final long serialVersionUID = -1029194851952298689L;

        public DeleteAction()
        {
            super("Delete");
        }

        public void actionPerformed(ActionEvent actionEvent)
        {
            // The option is set before the mode check, so an unrecognized mode still reports
            // DELETE_OPTION with unchanged sets.
            option = DELETE_OPTION ;
            if(deletePanel.getDeleteMode().equals(DeleteMode.DELETE_MEDIA_FILE_ASSETS_AND_METADATA))
            {
            	// All selected asset candidates are taken here, while the next mode takes only the
            	// file-asset ones.
            	assetsToDelete = deletePanel.getSelectedAssetDeleteCandidates();
                mediaToDelete = deletePanel.getSelectedMediaDeleteCandidates() ;
            }
            else if(deletePanel.getDeleteMode().equals(DeleteMode.DELETE_MEDIA_AND_FILE_ASSETS))
            {
                assetsToDelete = deletePanel.getSelectedFileAssetDeleteCandidates();
                mediaToDelete = deletePanel.getSelectedMediaDeleteCandidates() ;
            }
            else if(deletePanel.getDeleteMode().equals(DeleteMode.DELETE_MEDIA_ONLY))
            {
                // Only the media set is replaced in this mode; assetsToDelete keeps its previous
                // value.
                mediaToDelete = deletePanel.getSelectedMediaDeleteCandidates() ;
            }

            setVisible(false);
        }
    }

    private class CancelAction extends AbstractAction{

        public CancelAction()
        {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.CancelButtonText"));
        }

        public void actionPerformed(ActionEvent e)
        {
            // Used both by the Cancel button and by the Escape key registered on the root pane.
            option = CANCEL_OPTION ;
            setVisible(false);
        }
    }

    private void updateDeleteButtonState()
	{
		// Without panel data there is nothing to delete, so the action is disabled outright.
		DeletableAssetsData deletableAssetsData = deletePanel.getDeletableAssetsData();
		if (deletableAssetsData == null)
		{
			deleteAction.setEnabled(false);
		}
		else
		{
			boolean enableDeleteButton = false;
			if (deletePanel.getDeleteMode().equals(DeleteMode.DELETE_MEDIA_FILE_ASSETS_AND_METADATA))
			{
				// Short-circuit or: the first list with a selected bean enables Delete and the
				// later lists are not scanned.
				enableDeleteButton =  isSelected(deletableAssetsData.getDeletableAssetBeans())
									|| isSelected(deletableAssetsData.getDeletableReservedAssetBeans())
									|| isSelected(deletableAssetsData.getNonDeletableAssetBeans())
									|| isSelected(deletableAssetsData.getDisabledStorageMediaBeans())
									|| isSelected(deletableAssetsData.getInsufficientPermissionMediaBeans())
									|| isSelected(deletableAssetsData.getReservedMediaBeans())
									|| isSelected(deletableAssetsData.getSharedMediaBeans())
									|| isSelected(deletableAssetsData.getUnsharedMediaBeans());
			}
			else if(deletePanel.getDeleteMode().equals(DeleteMode.DELETE_MEDIA_AND_FILE_ASSETS))
			{
				// Asset lists count only selected beans of type Files, matching the file-only
				// candidates DeleteAction collects in this mode; any selected media bean still
				// enables Delete.
				enableDeleteButton =  isFileAssetSelected(deletableAssetsData.getDeletableAssetBeans())
									|| isFileAssetSelected(deletableAssetsData.getDeletableReservedAssetBeans())
									|| isFileAssetSelected(deletableAssetsData.getNonDeletableAssetBeans())
									|| isSelected(deletableAssetsData.getDisabledStorageMediaBeans())
									|| isSelected(deletableAssetsData.getInsufficientPermissionMediaBeans())
									|| isSelected(deletableAssetsData.getReservedMediaBeans())
									|| isSelected(deletableAssetsData.getSharedMediaBeans())
									|| isSelected(deletableAssetsData.getUnsharedMediaBeans());
			}
			else if(deletePanel.getDeleteMode().equals(DeleteMode.DELETE_MEDIA_ONLY))
			{
				// Asset lists are ignored in this mode, so selecting assets alone leaves Delete
				// disabled.
				enableDeleteButton =    isSelected(deletableAssetsData.getDisabledStorageMediaBeans())
									|| isSelected(deletableAssetsData.getInsufficientPermissionMediaBeans())
									|| isSelected(deletableAssetsData.getReservedMediaBeans())
									|| isSelected(deletableAssetsData.getSharedMediaBeans())
									|| isSelected(deletableAssetsData.getUnsharedMediaBeans());
			}
			else
			{
				// unknown mode: leave the button state unchanged
				return;
			}
			deleteAction.setEnabled(enableDeleteButton );
		}
	}

    /**
     * Returns true on the first bean that is both selected and of type Files; an empty list gives
     * false.
     */
    private boolean isFileAssetSelected(List<AssetSummaryBean> deletableAssetBeans)
    {
        for (AssetSummaryBean bean : deletableAssetBeans)
        {
            if (bean.isSelected() && bean.getType().equals(DeletableAssetType.Files))
            {
                return true;
            }
        }
        return false;
    }

	/**
	 * Accepts any DeleteSummaryBean subtype so both the asset and the media lists can be checked;
	 * an empty list gives false.
	 */
	private boolean isSelected(List<? extends DeleteSummaryBean> deletableAssetBeans)
	{
        for (DeleteSummaryBean bean : deletableAssetBeans)
        {
            if (bean.isSelected())
            {
                return true;
            }
        }
		return false;
	}


    class UpdateHandler implements PropertyChangeListener
	{

		/**
		 * Every property change from either table model or the mode listener triggers a full
		 * recomputation, regardless of which property changed.
		 */
		public void propertyChange(PropertyChangeEvent propertyChangeEvent)
        {
			updateDeleteButtonState();
        }
	}
	
	
}
