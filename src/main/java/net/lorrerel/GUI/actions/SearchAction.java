/*
 * Starts a search from the current node selection. All work goes to one SearchActionHelper, which
 * picks the search root and fires the search event. The action is enabled from construction and
 * takes its accelerator from the look-and-feel defaults under "SearchAction.acceleratorKey" when
 * such an entry exists.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class SearchAction extends AbstractNodeSelectionAction 
implements FinalAction
{
    private static final String ICON_RESOURCE = "images/icon_search.png";
    private static final String ICON_LARGE_RESOURCE = "images/icon_search_large.png";
    
    private SearchActionHelper helper;
    
    public SearchAction()
    {
        super(ICON_RESOURCE, ICON_LARGE_RESOURCE, -1);
        
        this.helper = new SearchActionHelper();
        
        KeyStroke acceleratorKey = 
            (KeyStroke)UIManager.get("SearchAction.acceleratorKey");
        // Without that UIManager entry, the action simply has no accelerator.
        if (acceleratorKey != null)
        {
            setAcceleratorKey(acceleratorKey);
        }
        
        setEnabled(true);
    }
    
    @Override
    protected String getNameLocalizationKey()
    {
        return "net.lorrerel.GUI.actions.SearchAction.Name";
    }
    
    @Override
    protected String getMnemonicLocalizationKey()
    {
    	return "net.lorrerel.GUI.actions.SearchAction.Mnemonic";
    }

    public void actionPerformed(ActionEvent e)
    {        
        // The selection may be empty; the helper then falls back to the default project.
        Component parent = getParentFrame(e);
        List nodes = getSelectedNodes();
        
        helper.handleAction(parent, nodes);
    }
}
