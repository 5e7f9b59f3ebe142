/*
 * Lists the clips under a folder, filtered by how many links target each clip: all clips, shared
 * ones (count above 1) or unshared ones (count equal to 1). createClipSearch turns a policy into a
 * search model, createSearchModel converts that model into a Condition, and refreshView runs an
 * indexed find from the search root and gives the results to the result table; toPolicy reads a
 * policy back from such a model. Changing the root or the policy, picking a policy in the combo
 * box, pressing refresh or refreshing the table all lead to refreshView. The constructor builds
 * the widgets but runs no search until a different root or policy is set.
 */
package com.dratetro.workgroup.gui.search;

import com.dratetro.workgroup.abplugins.commands.IndexedFindCommand;
import com.dratetro.workgroup.gui.properties.PropertyLayoutFactory;
import com.dratetro.workgroup.gui.switchpane.AvNodeSwitchPane;
import com.dratetro.workgroup.gui.switchpane.DefaultSwitchPaneViewHeader;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.Refreshable;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.components.NodeLabel;
import net.lorrerel.GUI.model.NodeCollectionNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.search.model.ConditionOperator;
import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.PropertySearchType;
import net.lorrerel.GUI.search.model.SearchModelCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelGroup;
import net.lorrerel.GUI.search.model.ToConditionElementVisitor;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.commands.FindCommand;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.common.ResourceUtilities;

import org.jetbrains.annotations.NonNls;

public class ClipSearchPanel extends JPanel
{
    private static final String ICON_RESOURCE = "images/icon_show_shared_clips.png";

    public static final ClipSearchPolicy SHOW_ALL_POLICY = new ClipSearchPolicy(localize("com.dratetro.workgroup.gui.search.ClipSearchPanel.Policy.ShowAllClips"));
    public static final ClipSearchPolicy SHOW_SHARED_POLICY = new ClipSearchPolicy(localize("com.dratetro.workgroup.gui.search.ClipSearchPanel.Policy.ShowSharedClips"));
    public static final ClipSearchPolicy SHOW_UNSHARED_POLICY = new ClipSearchPolicy(localize("com.dratetro.workgroup.gui.search.ClipSearchPanel.Policy.ShowUnsharedClips"));
    /**
     * Order of the entries in the policy combo box.
     */
    private static final ClipSearchPolicy[] policies = new ClipSearchPolicy[] {SHOW_ALL_POLICY,SHOW_SHARED_POLICY,SHOW_UNSHARED_POLICY};
    /**
     * Same property name that SharedUnsharedAttribute reads for its shared or unshared label.
     */
    private static final String LINK_COUNT_PROPERTY = "NxNLinkTargetedCount";

    /**
     * Starts as unshared, and initTopPanel selects the same value in the combo box.
     */
    private ClipSearchPolicy policy = SHOW_UNSHARED_POLICY;
    private FolderNode searchRoot;
    private AvNodeSwitchPane resultTable;
    private NodeLabel nodeLabel;
    private JComboBox policyBox;

    public ClipSearchPanel()
    {
        initContent();
        // Only checked when assertions are enabled; it confirms the icon resource is on the
        // classpath.
        assert ResourceUtilities.getResourceURL(ICON_RESOURCE) != null;
    }

    public void dispose()
    {
    }

    public ClipSearchPolicy getPolicy()
    {
        return policy;
    }

    public FolderNode getSearchRoot()
    {
        return searchRoot;
    }
    
    /**
     * @param policy
     * @see #getPolicy()
     */
    public void setPolicy(ClipSearchPolicy policy)
    {
        // The identity check means re-setting the current policy runs no search. It also ends the
        // cycle where refreshView selects the policy in the combo box, the listener calls
        // setPolicy with that same policy, and refreshView would otherwise run again.
        if (this.policy != policy)
        {
            this.policy = policy;
            refreshView();
        }
    }

    /**
     * @param searchRoot
     * @see #getSearchRoot()
     */
    public void setSearchRoot(FolderNode searchRoot)
    {
        if (this.searchRoot != searchRoot)
        {
            this.searchRoot = searchRoot;
            refreshView();
        }
    }

    /**
     * Uses the widgets built by initContent, so it must not run before the constructor has
     * finished; the find runs on the calling thread, which waits for the results.
     */
    public void refreshView()
    {
        nodeLabel.setNode(searchRoot);
        // Keeps the combo box in step when the policy was changed in code rather than through the
        // box.
        policyBox.setSelectedItem(policy);

        FindCommand cmd = IndexedFindCommand.create(createSearchModel());
        cmd.setMatchForwarded(true);
        NodeProducer npr = new NodeCollectionNodeProducer(cmd.executeFind(searchRoot),searchRoot);
        resultTable.setProducer(npr);
    }

    /**
     * @return A search model based on the current policy.
     */
    private Condition createSearchModel()
    {
        // The fixed id only names the search group; the policy alone decides the conditions.
        SearchModelElement condition = createClipSearch(policy,"ClipSearchPanel");
        return condition.accept(new ToConditionElementVisitor());
    }

    private void initContent()
    {
        setOpaque(false);
        setLayout(new BorderLayout());

        // The table is built first because the header created in initTopPanel wraps it.
        initResultTable();

        initTopPanel();
    }

    private void initTopPanel()
    {
        policyBox = new JComboBox(policies);
        policyBox.setSelectedItem(policy);
        policyBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Only SELECTED events count; the DESELECTED event for the old item, fired during
                // the same change, would otherwise set the old policy back.
                if (e.getStateChange() == ItemEvent.SELECTED)
                    setPolicy((ClipSearchPolicy) e.getItem());
            }
        });

        nodeLabel = new NodeLabel();

        // refresh button
        JButton button = new JButton(localize("net.lorrerel.GUI.UIManager.RefreshButtonText"));
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                refreshView();
            }

        });
        
        DefaultSwitchPaneViewHeader header = new DefaultSwitchPaneViewHeader(resultTable);
        // The same icon is used for the idle and loading states of the header.
        Icon icon = ResourceUtilities.loadIconResource(ICON_RESOURCE);
        header.getStatusPaneInfoPanel().setDefaultIcon(icon);
        header.getStatusPaneInfoPanel().setLoadingIcon(icon);
        
        // The header fills the first row alone (REMAINDER); the second row holds the policy box,
        // the label, the node label that takes the extra width, and the refresh button.
        JPanel topPanel = new JPanel(new GridBagLayout());
        
        topPanel.setOpaque(false);
        GridBagConstraints constrains = new GridBagConstraints();
        constrains.gridwidth = GridBagConstraints.REMAINDER;
        constrains.anchor = GridBagConstraints.WEST;
        constrains.fill = GridBagConstraints.HORIZONTAL;
        constrains.weightx = 1;
        constrains.insets = new Insets(4,0,4,4);
        topPanel.add(header,constrains);
        
        constrains = new GridBagConstraints();
        constrains.anchor = GridBagConstraints.WEST;
        constrains.insets = new Insets(4,4,4,4);
        topPanel.add(policyBox,constrains);
        topPanel.add(new JLabel(localize("com.dratetro.workgroup.gui.search.ClipSearchDialog.Label")),constrains);
        constrains = new GridBagConstraints();
        constrains.fill = GridBagConstraints.HORIZONTAL;
        constrains.anchor = GridBagConstraints.WEST;
        constrains.insets = new Insets(4,4,4,4);
        constrains.weightx = 1;
        topPanel.add(nodeLabel,constrains);
        
        constrains = new GridBagConstraints();
        constrains.anchor = GridBagConstraints.WEST;
        constrains.insets = new Insets(4,4,4,4);
        topPanel.add(button,constrains);
        
        add(topPanel,BorderLayout.NORTH);
    }

    private void initResultTable()
    {
        resultTable = new ResultTable();
        resultTable.setDragGestureListeners();
        
        add(resultTable);
        SelectionManager.getInstance().register(resultTable, resultTable.getNodeSelectionModel());
    }
    
    /**
     * Because the table is Refreshable, a refresh request on it reruns this panel's search with
     * the current root and policy.
     */
    private class ResultTable extends AvNodeSwitchPane implements Refreshable
    {
        public ResultTable()
        {
            super(createDefaultModel(), "ClipSearchResultTable");
            registerOnSelectionManager();
        }

        public void refreshView()
        {
            ClipSearchPanel.this.refreshView();
        }
    }
    
    private static AttributeInfoModel createDefaultModel()
    {
        return new AttributeInfoModel(PropertyLayoutFactory.getSharedUnsharedAttributeColumns());
    }

    private static String localize(@NonNls String key)
    {
        return GuiLocalization.getInstance().getString(key);
    }

    /**
     * Policies are compared by identity; the private constructor limits them to the three
     * constants, and toString supplies the combo box label.
     */
    public static final class ClipSearchPolicy 
    {
        private String displayName;
        
        private ClipSearchPolicy(String displayName)
        {
            this.displayName = displayName;
        }

        @Override
        public String toString()
        {
            return displayName;
        }
    }
    
    /**
     * Reverses createClipSearch by finding the condition with identifier "POLICY": IS maps to
     * unshared and GREATER_THAN to shared. Anything else maps to show all, including a missing
     * condition or an element that is not a group.
     */
    public static ClipSearchPolicy toPolicy(SearchModelElement element)
    {
        if (element instanceof SearchModelGroup)
        {
            // identifier == POLICY (see method below)
            final SearchModelElement subEl = ((SearchModelGroup)element).
                                                    findSearchModelElement("POLICY", true);
            if (subEl instanceof SearchModelCondition)
            {
                final ConditionOperator operator = ((SearchModelCondition)subEl).getOperator();
                if (operator == ConditionOperator.IS)
                {
                    return SHOW_UNSHARED_POLICY;
                }
                // NXNLinkTargetedCount is always  >= 1
                else if (operator == ConditionOperator.GREATER_THAN)
                {
                    return SHOW_SHARED_POLICY;
                }
            }
            
        }
        return SHOW_ALL_POLICY;
    }


    /**
     * @param policy
     * @return A search model based on the given policy.
     */
    public static SearchModelElement createClipSearch(ClipSearchPolicy policy, @NonNls String id)
    {
        // Filter clips only
        SearchModelGroup group = new SearchModelGroup(id, GroupOperator.AND);
        // Every search is limited to items whose mime type ends with "clip", and an AND group
        // joins this with any policy condition.
        group.add(new SearchModelCondition("TYPE",
                "Mime Type", ConditionOperator.ENDS_WITH, "clip"));
        
        // only add filter criteria based on NXNLinkTargetedCount  when not show all is given
        if (policy != SHOW_ALL_POLICY)
        {
            
            final PropertySearchType type = PropertySearchType.NUMERIC;
            // The link count is compared numerically against 1: a count of 3 passes the shared
            // condition (GREATER_THAN 1) and a count of 1 passes the unshared condition (IS 1).
            final Integer value = new Integer(1);
            
            // Filter by policy
            if (policy == ClipSearchPanel.SHOW_SHARED_POLICY)
            {
                // identifier == POLICY for policy conditions
                group.add(new SearchModelCondition("POLICY",
                        LINK_COUNT_PROPERTY, ConditionOperator.GREATER_THAN, value,type));
            }
            else
            {
                // identifier == POLICY for policy conditions
                group.add(new SearchModelCondition("POLICY",
                        LINK_COUNT_PROPERTY, ConditionOperator.IS, value,type));
            }
        }
        
        return group;
    }

   
}
