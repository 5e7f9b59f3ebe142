package net.lorrerel.common;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import net.lorrerel.common.module.Module;

/**
 * Class loader that sees the client's own classes and, after them, the classes and resources of
 * all plug-in modules found by the {@link PluginLoader}.
 */
public class PluginClassLoader extends ClassLoader {
    private static final PluginClassLoader INSTANCE = new PluginClassLoader();

    private PluginClassLoader() {
        // The parent is the loader of the client's own classes, so it is asked first and the
        // modules are searched only for names it cannot resolve.
        super(PluginClassLoader.class.getClassLoader());
    }

    public static PluginClassLoader getInstance() {
        return INSTANCE;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // Modules are tried in the order the PluginLoader found them, and the first one that has
        // the class wins.
        for (Module module : PluginLoader.getInstance().getModules()) {
            try {
                return module.getClassLoader().loadClass(name);
            } catch (ClassNotFoundException e) {
                // try the next module
            }
        }
        // Also reached when there are no modules at all.
        throw new ClassNotFoundException(name);
    }

    @Override
    protected URL findResource(String name) {
        for (Module module : PluginLoader.getInstance().getModules()) {
            URL url = module.getClassLoader().getResource(name);
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    @Override
    protected Enumeration<URL> findResources(String name) throws IOException {
        List<URL> urls = new ArrayList<URL>();
        // the modules share the client's loader as parent, so what the parent finds is left out here
        List<URL> parentUrls = Collections.list(getParent().getResources(name));
        for (Module module : PluginLoader.getInstance().getModules()) {
            Enumeration<URL> found = module.getClassLoader().getResources(name);
            while (found.hasMoreElements()) {
                URL url = found.nextElement();
                // A URL reported by more than one module is kept once, at its first position.
                if (!urls.contains(url) && !parentUrls.contains(url)) {
                    urls.add(url);
                }
            }
        }
        return Collections.enumeration(urls);
    }
}
