package com.dratetro.extensions;

import com.dratetro.extensions.preview.PreviewFactory;
import com.dratetro.extensions.search.IntegratedSearchPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import net.lorrerel.GUI.util.icons.IconMutator;
import net.lorrerel.GUI.vcf.ViewFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

/**
 * Finds the plugins on the class path (java.util.ServiceLoader, META-INF/services): preview
 * factories, integrated search plugins, view factories and icon mutators (for the icons of the
 * plugins' nodes). A view factory is placed in the object
 * inspector when it implements {@link ObjectInspectorViewFactory}, in the content area otherwise.
 * Plugins are looked up once, on first use.
 */
public class PluginViewManager {

    private static final Logger LOG = Logger.getLogger(PluginViewManager.class.getName());

    /** Marks a plugin view factory whose views belong into the object inspector. */
    public interface ObjectInspectorViewFactory extends ViewFactory {
    }

    /**
     * Null until first asked for, then the read-only list from load, shared by all callers.
     */
    private List<PreviewFactory> previewFactories;
    private List<IntegratedSearchPlugin> searchPlugins;
    private List<ViewFactory> viewFactories;
    private IconMutator iconMutator;

    /**
     * Synchronized so that load runs only once, even when several threads ask first.
     */
    public synchronized Collection<PreviewFactory> getPreviewFactories() {
        if (previewFactories == null) {
            previewFactories = load(PreviewFactory.class);
        }
        return previewFactories;
    }

    public synchronized List<IntegratedSearchPlugin> getIntegratedSearchPlugins() {
        if (searchPlugins == null) {
            searchPlugins = load(IntegratedSearchPlugin.class);
        }
        return searchPlugins;
    }

    /**
     * Builds a new list on every call. OBJECT_INSPECTOR gets only the ObjectInspectorViewFactory
     * implementations, CONTENT gets all the others, so each factory lands in exactly one location.
     */
    public synchronized Collection<ViewFactory> getViewFactories(ViewLocation location) {
        if (viewFactories == null) {
            viewFactories = load(ViewFactory.class);
        }
        List<ViewFactory> result = new ArrayList<ViewFactory>();
        for (ViewFactory factory : viewFactories) {
            boolean inspector = factory instanceof ObjectInspectorViewFactory;
            if (inspector == (location == ViewLocation.OBJECT_INSPECTOR)) {
                result.add(factory);
            }
        }
        return result;
    }

    /**
     * Asks the icon mutators of all plugins in turn; without plugins icons stay as they are.
     */
    public synchronized IconMutator getPluginIconMutator() {
        // The composite is built once and calls the mutators in the order ServiceLoader found
        // them.
        if (iconMutator == null) {
            final List<IconMutator> mutators = load(IconMutator.class);
            iconMutator = new IconMutator() {
                public Collection<PropertyKey> getKeys() {
                    // A set, so keys asked for by several mutators appear once.
                    Collection<PropertyKey> keys = new HashSet<PropertyKey>();
                    for (IconMutator mutator : mutators) {
                        keys.addAll(mutator.getKeys());
                    }
                    return keys;
                }

                public Map<String, Object> getMutatorFlags(Node node, PropertyMap propertyMap, Map<String, Object> mutatorFlags)
                        throws CommandFailedException {
                    for (IconMutator mutator : mutators) {
                        // All mutators write into the same flags map and their return values are
                        // ignored, so a mutator must fill the map passed in.
                        mutator.getMutatorFlags(node, propertyMap, mutatorFlags);
                    }
                    return mutatorFlags;
                }

                public Icon getIcon(Icon icon, Map<String, ?> mutatorFlags) {
                    for (IconMutator mutator : mutators) {
                        // Chained: each mutator gets the icon returned by the one before it; with
                        // no mutators the icon comes back unchanged.
                        icon = mutator.getIcon(icon, mutatorFlags);
                    }
                    return icon;
                }
            };
        }
        return iconMutator;
    }

    /** A plugin that fails to load is logged and left out. */
    private static <T> List<T> load(Class<T> type) {
        List<T> list = new ArrayList<T>();
        // hasNext as well as next may throw ServiceConfigurationError, so both sit inside the try
        // and a broken entry is skipped.
        java.util.Iterator<T> it = ServiceLoader.load(type).iterator();
        while (true) {
            try {
                if (!it.hasNext()) break;
                list.add(it.next());
            } catch (Throwable e) {
                LOG.log(Level.SEVERE, "Cannot load plugin of " + type.getName(), e);
            }
        }
        // Read-only, so no caller can change the cached list that others share.
        return Collections.unmodifiableList(list);
    }
}
