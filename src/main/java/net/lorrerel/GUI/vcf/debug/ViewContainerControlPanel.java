/*
 * Debug button bar that drives an AbstractViewContainer and its model directly. Previous and Next
 * step the selection through the container. Remove deletes the selected view from the model,
 * passing true to removeView. Add inserts a freshly named View. Strategy toggles a
 * DefaultViewContainer between card and tab display.
 */
package net.lorrerel.GUI.vcf.debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.lorrerel.GUI.vcf.AbstractViewContainer;
import net.lorrerel.GUI.vcf.DefaultViewContainer;
import net.lorrerel.GUI.vcf.View;

public class ViewContainerControlPanel extends JPanel {

    public AbstractViewContainer container;

    /**
     * Numbers the generated view names per panel; it only increases, so names stay distinct even
     * after views are removed.
     */
    private int count = 0;

    public ViewContainerControlPanel(final AbstractViewContainer container) {
        super();

        this.container = container;

        JButton next = new JButton("Next");
        JButton previous = new JButton("Previous");
        JButton remove = new JButton("Remove");
        JButton add = new JButton("Add");
        JButton strategy = new JButton("Strategy");
        // Only DefaultViewContainer has a strategy, so the button is disabled for other
        // containers.
        strategy.setEnabled(container instanceof DefaultViewContainer);

        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                container.selectNextView();
            }
        });

        previous.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                container.selectPreviousView();
            }
        });

        strategy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (container instanceof DefaultViewContainer) {
                    DefaultViewContainer defaultContainer = (DefaultViewContainer) container;
                    // Only Card and Tab swap with each other; any other strategy value is left
                    // unchanged.
                    switch (defaultContainer.getContainerStrategy()) {
                        case Card:
                            defaultContainer.setContainerStrategy(DefaultViewContainer.Strategy.Tab);
                            break;
                        case Tab:
                            defaultContainer.setContainerStrategy(DefaultViewContainer.Strategy.Card);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        remove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                container.getModel().removeView(container.getSelectedView(), true);
            }
        });

        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The new view goes in at the selected view's model index; with no selection (-1)
                // it is appended, e.g. with 3 views the index becomes 3.
                int index = container.getModel().getModelIndex(container.getSelectedView());
                if (index == -1) {
                    index = container.getModel().getViewCount();
                }
                View view = new View();
                view.setViewName("New View " + count);
                container.getModel().addViewAt(view, index);
                // Incremented after insertion, so the first view is named "New View 0".
                count++;
            }
        });

        add(previous);
        add(next);
        add(remove);
        add(add);
        add(strategy);
    }

}
