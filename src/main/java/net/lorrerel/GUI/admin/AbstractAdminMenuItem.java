/*
 * Holds a fixed title and serves it as the name, display name and short description, with a
 * generic unknown icon as the large icon.
 */
package net.lorrerel.GUI.admin;

import javax.swing.Icon;

import net.lorrerel.GUI.admin.util.AdminResources;

public abstract class AbstractAdminMenuItem implements AdminMenuItem,Named {
    
    private final String title;

    public AbstractAdminMenuItem(String title) {
        this.title = title;
    }

    @Override
    public String getName() {
        return getDisplayName();
    }

    @Override
    public Icon getLargeIcon() {
        return AdminResources.getIcon("icon.unknown");
    }

    @Override
    public String getDisplayName() {
        return title;
    }

    @Override
    public String getShortDescription() {
        // Unlike getDisplayName, this strips surrounding whitespace, so a title of " Users "
        // yields "Users"; a null title makes this call throw NullPointerException.
        return title.trim();
    }
}
