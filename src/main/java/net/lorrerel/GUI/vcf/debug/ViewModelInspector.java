/*
 * Debug panel showing a DefaultViewContainer's views in a scrollable ViewInspectorList with a
 * column of action buttons on the right. The list must be built before the actions, because each
 * action holds that list and reads its selection when invoked.
 */
package net.lorrerel.GUI.vcf.debug;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.lorrerel.GUI.vcf.DefaultViewContainer;

public class ViewModelInspector extends JPanel {

    public DefaultViewContainer container;

    private ViewInspectorList viewList;
    private JPanel actionPanel;

    public ViewModelInspector(DefaultViewContainer container) {
        super(new BorderLayout());

        this.container = container;

        initViewList();

        addAction(new ToggleVisibiltyAction(viewList));
        addAction(new SelectViewAction(viewList));
    }

    private void initViewList() {
        viewList = new ViewInspectorList();
        viewList.setViewContainer(container);
        // BorderLayout places a component added without a constraint in CENTER, so the list takes
        // the remaining space.
        add(new JScrollPane(viewList));
    }

    private void addAction(Action action) {
        // The button column is created on the first addAction call, so the panel has no EAST area
        // until an action is added.
        if (actionPanel == null) {
            actionPanel = new JPanel(new GridBagLayout());
            add(actionPanel, BorderLayout.EAST);
        }
        actionPanel.add(new JButton(action), createConstrains());
    }

    private GridBagConstraints createConstrains() {
        GridBagConstraints gc = new GridBagConstraints();
        // REMAINDER puts each button on its own row, and horizontal fill with weightx 1 stretches
        // all buttons to the same width, with a 2-pixel gap around each.
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(2, 2, 2, 2);
        gc.weightx = 1;

        return gc;
    }

}
