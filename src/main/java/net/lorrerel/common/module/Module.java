/*
 * Loads a plugin module from a directory or jar: it reads the manifest, checks the required name
 * and specification-version attributes, collects plugin class names, resolves Class-Path
 * dependencies and applies any META-INF/bindings.xml to a JNDI context. The public constructor
 * picks readDirectory or readJar by file type. Both call parseManifest, which fills the name,
 * description, version and plugin-name fields and returns the dependency URLs, then call
 * parseBindings if the bindings file exists. Those URLs, after the module's own URL, feed a
 * URLClassLoader that getPluginClasses later uses to load and initialize each plugin class.
 */
package net.lorrerel.common.module;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import net.lorrerel.common.PluginLoader;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.common.Version;
import net.lorrerel.common.jndi.BindingParser;

import org.xml.sax.SAXException;

public class Module {

    private static final Logger LOG = Logger.getLogger(Module.class.getName());
    private static final String CLASS_PATH = "Class-Path";
    private static final String MODULE_NAME = "NXN-Module-Name";
    private static final String MODULE_DESCRIPTION = "NXN-Module-Description";
    private static final String MODULE_IMPLEMENTATION_VERSION = "NXN-Module-Implementation-Version";
    private static final String MODULE_SPECIFICATION_VERSION = "NXN-Module-Specification-Version";
    /**
     * Marks a per-entry manifest section as a plugin; only the attribute's presence is checked,
     * and the section name is used as the class name.
     */
    private static final String MODULE_CLASS = "NXN-Module-Class";
    /**
     * Highest specification version accepted; parseManifest rejects modules declaring a later one.
     */
    private static final Version CURRENT_SPECIFICATION_VERSION = new Version("1.0");
    private static final String BINDING_NAME = "META-INF/bindings.xml";
    private String moduleName;
    private String description;
    private String version;
    /**
     * Section names carrying MODULE_CLASS, in the manifest map's iteration order and stored
     * untrimmed.
     */
    private List<String> pluginNames;
    /**
     * Stays null for modules built from a bare Manifest.
     */
    private ClassLoader loader;
    private File file;

    /**
     * Throws InvalidModuleException for a missing manifest, name or specification version, or an
     * unsupported version, and IOException for unreadable files or failed bindings; the
     * descriptive fields are set as a side effect of readDirectory or readJar.
     */
    public Module(File file) throws IOException, InvalidModuleException {
        if (file == null) {
            throw new NullPointerException("file");
        }
        this.file = file;

        List<URL> dependencies = new ArrayList<URL>();
        // The module's own location comes first, so its classes are searched before its Class-Path
        // dependencies.
        dependencies.add(file.toURI().toURL());

        if (file.isDirectory()) {
            dependencies.addAll(readDirectory());
        } else {
            dependencies.addAll(readJar());
        }

        // The parent is the loader of Module itself, so classes it can see are delegated to it
        // before the module URLs are searched.
        loader = new URLClassLoader(
            dependencies.toArray(new URL[dependencies.size()]),
            getClass().getClassLoader());
    }

    /**
     * Only parses manifest attributes: file and loader stay null, so error messages show null as
     * the file and parseClassPath yields an empty list, which is discarded here.
     */
    Module(Manifest manifest) throws InvalidModuleException {
        parseManifest(manifest);
    }

    public String getName() {
        return moduleName;
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public File getFile() {
        return file;
    }

    public ClassLoader getClassLoader() {
        return loader;
    }

    /**
     * A name that fails to load for any reason, linkage errors included, is logged at INFO and
     * left out, so the result can be shorter than the manifest list.
     */
    public List<Class<?>> getPluginClasses() {
        List<Class<?>> c = new ArrayList<Class<?>>(pluginNames.size());
        for (String pluginName : pluginNames) {
            try {
                // Names are trimmed here rather than when stored, so getPluginNames returns them
                // as written.
                c.add(Class.forName(pluginName.trim(), true, loader));
            } catch (Throwable ex) {
                LOG.log(Level.INFO,
                    "Module Name: " + moduleName + "\n" +
                    "Module File: " + file + "\n" +
                    "Skipped class " + pluginName + ". " +
                    "It could not be loaded but is specified in the plugin manifest.",
                    ex);
            }
        }
        return c;
    }

    List<String> getPluginNames() {
        // Read-only view over the live list, not a copy.
        return Collections.unmodifiableList(pluginNames);
    }

    private List<URL> readDirectory()
        throws IOException, InvalidModuleException {

        // An exploded module must follow the jar layout, with its manifest under META-INF.
        File manifestFile = new File(file, "META-INF/MANIFEST.MF");
        if (!manifestFile.exists()) {
            throw new InvalidModuleException(file + " contains no manifest");
        }
        List<URL> urls = Collections.emptyList();
        FileInputStream in = new FileInputStream(manifestFile);
        try {
            Manifest manifest = new Manifest(in);
            // The manifest stream is closed before bindings are read, whether or not parsing
            // succeeds.
            urls = parseManifest(manifest);
        } finally {
            in.close();
        }
        File binding = new File(file, BINDING_NAME);
        if (binding.exists()) {
            FileInputStream bindingIn = new FileInputStream(binding);
            try {
                parseBindings(bindingIn);
            } finally {
                bindingIn.close();
            }
        }
        return urls;
    }

    private List<URL> readJar() throws IOException, InvalidModuleException {
        // The jar is closed in finally once manifest and bindings are read; the class loader built
        // afterwards works from the file's URL instead.
        JarFile jarFile = new JarFile(file);
        List<URL> urls = Collections.emptyList();
        try {
            Manifest manifest = jarFile.getManifest();
            // getManifest returns null for a jar without a manifest, which is rejected the same
            // way as a directory without one.
            if (manifest == null) {
                throw new InvalidModuleException(file + " contains no manifest");
            }

            urls = parseManifest(manifest);
            JarEntry entry = jarFile.getJarEntry(BINDING_NAME);
            if (entry != null) {
                InputStream in = jarFile.getInputStream(entry);
                try {
                    parseBindings(in);
                } finally {
                    in.close();
                }
            }
        } finally {
            jarFile.close();
        }
        return urls;
    }

    private List<URL> parseManifest(Manifest manifest)
        throws InvalidModuleException {

        Attributes mainAttributes = manifest.getMainAttributes();
        // Fields are assigned before validation, so after a failed check they keep whatever was
        // read up to that point.
        moduleName = mainAttributes.getValue(MODULE_NAME);
        description = mainAttributes.getValue(MODULE_DESCRIPTION);
        version = mainAttributes.getValue(MODULE_IMPLEMENTATION_VERSION);
        if (moduleName == null) {
            throw new InvalidModuleException(file + " (No module name specified)");
        }
        String specVersionString = mainAttributes.getValue(MODULE_SPECIFICATION_VERSION);
        if (specVersionString == null) {
            throw new InvalidModuleException(
                file + "(Missing "+MODULE_SPECIFICATION_VERSION+" attribute)");
        }
        Version specVersion;
        try {
            specVersion = new Version(specVersionString);
        } catch (NumberFormatException ex) {
            InvalidModuleException ime = new InvalidModuleException(
                file + "(Invalid version number: " + specVersionString + ")");
            // Keeps the parse error as the cause while reporting it as an invalid module.
            ime.initCause(ex);
            throw ime;
        }
        // A declared version that orders after CURRENT_SPECIFICATION_VERSION under
        // Version.compareTo is rejected; an equal or earlier one is accepted.
        if (CURRENT_SPECIFICATION_VERSION.compareTo(specVersion) < 0) {
            throw new InvalidModuleException(
                file + "(Incompatible version: " + specVersion + ")");
        }

        Map<String, Attributes> entries = manifest.getEntries();
        // Rebuilt on every parse and sized by the section count, an upper bound since sections
        // without MODULE_CLASS are skipped.
        pluginNames = new ArrayList<String>(entries.size());
        for (Map.Entry<String, Attributes> entry : entries.entrySet()) {
            Attributes attributes = entry.getValue();
            if (attributes.getValue(MODULE_CLASS) != null) {
                pluginNames.add(entry.getKey());
            }
        }
        // Dependencies come only from the main section's Class-Path attribute.
        return parseClassPath(mainAttributes.getValue(CLASS_PATH));
    }

    /**
     * Resolves each space-separated token against the module's parent directory; for example,
     * module /app/mods/m.jar with Class-Path "lib/a.jar lib/b.jar" yields URLs for
     * /app/mods/lib/a.jar and /app/mods/lib/b.jar, each only if it exists.
     */
    private List<URL> parseClassPath(String classPath) {
        if (classPath == null) {
            return Collections.emptyList();
        }
        StringTokenizer tokens = new StringTokenizer(classPath, " ");
        File parent = file == null ? null : file.getAbsoluteFile().getParentFile();
        // If there is no parent directory, all Class-Path entries are dropped without any
        // warning.
        if (parent == null || !parent.isDirectory()) {
            return Collections.emptyList();
        }
        File jarFolder = PluginLoader.getJarDirectory();
        List<URL> urls = new ArrayList<URL>();
        List<String> notFoundResources = new ArrayList<String>();

        while (tokens.hasMoreTokens()) {
            String resource = tokens.nextToken();
            File resourceFile = new File(parent, resource);
            if (resourceFile.exists()) {
                try {
                    urls.add(resourceFile.toURL());
                } catch (MalformedURLException e) {
                    // A token that cannot become a URL is skipped with a warning and is not
                    // counted as missing.
                    LOG.warning(
                        "Cannot create URL for " + resourceFile.getAbsolutePath());
                }
            } else if (!new File(jarFolder, resource).exists()) {
                notFoundResources.add(resource);
            }
        }
        // All missing tokens are reported in a single warning after the loop.
        printNotFoundResources(parent, notFoundResources);
        return urls;
    }

    /**
     * Joins names with commas and no spaces, e.g. [a.jar, b.jar] becomes "a.jar,b.jar"; logs
     * nothing for an empty list.
     */
    private void printNotFoundResources(File parent, List<String> notFoundResources) {
        if (!notFoundResources.isEmpty()) {
            String resourceList = "";
            for (String resource : notFoundResources) {
                if (resourceList.length() > 0) {
                    resourceList += ",";
                }
                resourceList += resource;
            }
            LOG.warning(
                "Model Name: " + moduleName + "\n" +
                "Cannot find dependencies:" + resourceList + ".\n" +
                "Searched in: " + parent.getAbsolutePath() + "\n" +
                "This message can be ignored in case of client is started form IDE.");
        }
    }

    /**
     * Creates a new InitialContext backed by ConfInitialContextFactory with the
     * net.lorrerel.common.jndi.spi URL package prefix and lets BindingParser write the XML's
     * bindings into it; naming and XML errors are rethrown as IOException with the original as
     * cause.
     */
    private void parseBindings(InputStream in) throws IOException {
        try {
            Properties props = new Properties();
            props.put(Context.INITIAL_CONTEXT_FACTORY,
                "net.lorrerel.common.jndi.spi.conf.ConfInitialContextFactory");
            props.put(Context.URL_PKG_PREFIXES,
                "net.lorrerel.common.jndi.spi");
            Context rootContext = new InitialContext(props);
            // The caller owns and closes in; the buffered wrapper is not closed here.
            BindingParser.parseBindings(new BufferedInputStream(in), rootContext);
        } catch (NamingException ex) {
            IOException ioe = new IOException(ex.getMessage());
            ioe.initCause(ex);
            throw ioe;
        } catch (SAXException ex) {
            IOException ioe = new IOException(ex.getMessage());
            ioe.initCause(ex);
            throw ioe;
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
            .append("file", file)
            .append("moduleName", moduleName)
            .append("description", description)
            .append("version", version)
            .append("loader", loader)
            .append("pluginNames", pluginNames)
            .toString();
    }

}
