/*
 * Gives a group of components a common preferred size. add collects components and grows a running
 * maximum width and height separately, and applyMaxPreferredSize then sets that one size on each
 * of them, so it should run after the last add. For example, sizes 80x20 and 60x30 give 80x30 to
 * both.
 */
package net.lorrerel.GUI.admin.util;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

public class ComponentSizeHandler
{
    private List components = new ArrayList();
    private Dimension maxPreferredSize;

    public void add(JComponent component)
    {
        if (maxPreferredSize == null)
        {
            maxPreferredSize = component.getPreferredSize();
        }
        else
        {
            Dimension prefSize = component.getPreferredSize();
            if (prefSize.width > maxPreferredSize.width)
            {
                maxPreferredSize.width = prefSize.width;
            }
            if (prefSize.height > maxPreferredSize.height)
            {
                maxPreferredSize.height = prefSize.height;
            }
        }

        components.add(component);
    }

    public void applyMaxPreferredSize()
    {
        Iterator iter = components.iterator();
        while (iter.hasNext())
        {
            JComponent element = (JComponent) iter.next();
            element.setPreferredSize(maxPreferredSize);
        }
    }
}
