/*
 * Label showing an icon that swaps to a highlighted version while the mouse is over it and can run
 * an ActionListener on left-button presses. The constructor derives the highlight by recolouring
 * the image of the given icon, and the hover listener installed by init switches between the two
 * icons. setIcon changes the icon that mouse exit restores, but it does not rebuild the highlight.
 */
package net.lorrerel.GUI.components;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import net.lorrerel.GUI.util.ColorizeFilter;

public class ActionLabel extends JLabel
{
    /**
     * Shared 2-pixel padding on every side.
     */
    protected final static Border EMPTY_BORDER = new EmptyBorder(2, 2, 2, 2);

    private Icon activeIcon;
    private Icon defaultIcon;

    private MouseListener actionMouseListener;

    public ActionLabel(Icon icon)
    {
        super(icon);

        defaultIcon = icon;

        init();
        // Needs a non-null ImageIcon: createActiveIcon throws NullPointerException for null and
        // casts the icon to ImageIcon.
        createActiveIcon(null);
    }

    private void init()
    {
        setBorder(EMPTY_BORDER);
        setIconTextGap(0);
        setOpaque(false);

        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseEntered(MouseEvent e)
            {
                if (activeIcon != null)
                {
                    // Goes through super.setIcon so the hover swap does not overwrite defaultIcon,
                    // which the overridden setIcon would do.
                    ActionLabel.super.setIcon(activeIcon);
                    ActionLabel.this.repaint();
                }
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                // Restores the default icon on exit even when no highlight icon is set.
                ActionLabel.super.setIcon(defaultIcon);
                ActionLabel.this.repaint();
            }
        });
    }

    /**
     * Replaces the hover icon directly; null turns off the swap on mouse entry.
     */
    public void setActiveIcon(Icon activeIcon)
    {
        this.activeIcon = activeIcon;
    }

    public void createActiveIcon(Color highlightColor)
    {
        // Reads the icon currently shown, so while the pointer is over the label it recolours the
        // highlight image rather than the default one.
        if (getIcon() == null)
        {
            throw new NullPointerException("Icon required");
        }

        if (highlightColor == null)
        {
            highlightColor = ColorizeFilter.DEFAULT_HIGHLIGHT_COLOR;
        }

        Image iconImage = ColorizeFilter.createHighlightImage(((ImageIcon)getIcon()).
                                                              getImage(), highlightColor);
        activeIcon = new ImageIcon(iconImage);
    }

    @Override
    public void setIcon(Icon icon)
    {
        defaultIcon = icon;
        super.setIcon(icon);
    }

    public void setActionListener(ActionListener actionListener)
    {
        // Null removes the installed listener and returns without creating a new one.
        if (actionListener == null && actionMouseListener != null)
        {
            removeMouseListener(actionMouseListener);
            return;
        }

        // replace any previously installed action listener
        if (actionMouseListener != null)
        {
            removeMouseListener(actionMouseListener);
        }

        actionMouseListener = new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // Only presses that include the left button fire; the event reuses the mouse
                // event's source and id with an empty command string.
                if (actionListener != null && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
                {
                    actionListener.actionPerformed(new ActionEvent(e.getSource(),
                                                                   e.getID(), ""));
                }
            }
        };

        addMouseListener(actionMouseListener);
    }

    @Override
    public void removeAll()
    {
        // Detaches the action listener before the superclass removes child components.
        setActionListener(null);
        super.removeAll();
    }
}
