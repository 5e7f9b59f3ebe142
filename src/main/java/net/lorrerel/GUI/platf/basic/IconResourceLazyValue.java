/*
 * UIDefaults entry that stores only a resource name and loads the icon through ResourceUtilities
 * when UIDefaults asks for the value.
 */
package net.lorrerel.GUI.platf.basic;

import javax.swing.UIDefaults;

import net.lorrerel.common.ResourceUtilities;

/**
* <p>
* Loads {@link javax.swing.Icon} resource only if needed.
* </p>
*/
public class IconResourceLazyValue implements UIDefaults.LazyValue {
    
    private final String resource;
    
    public IconResourceLazyValue(String resource) {
        this.resource = resource;
    }
    
    /**
     * Synchronized, so concurrent calls on one instance run one at a time; each call loads the
     * resource again.
     */
    public synchronized Object createValue(UIDefaults table) {
        return ResourceUtilities.loadIconResource(resource);
    }
}
