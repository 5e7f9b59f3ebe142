/*
 * Provides a macOS PlatformFile that replaces parts of the pure-Java base with native calls for
 * aliases, symbolic links, locking, copying, renaming, deleting, opening in applications, HFS
 * metadata and forks. Alias resolution and alias creation run while holding the static
 * CARBON_LOCK, so only one thread at a time is inside those two native calls. Type, creator and
 * Finder flags travel as a small XML document. setAttributes parses it into HfsType and
 * HfsFinderFlags values and stores them through setMetaData. getAttributes reads the same three
 * metadata keys and serialises them back. Icons come from the factory's native lookups and are
 * kept in NativeIconCache, first keyed by path and then by file extension.
 */
package net.lorrerel.platform.macosX;

import com.ibm.icu.text.Normalizer;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lorrerel.common.XMLHelper;
import net.lorrerel.platform.Fork;
import net.lorrerel.platform.ForkFile;
import net.lorrerel.platform.NativeIconCache;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;
import net.lorrerel.platform.metadata.HfsFinderFlags;
import net.lorrerel.platform.metadata.HfsType;
import net.lorrerel.platform.pure.PurePlatformFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class MacOSXPlatformFile extends PurePlatformFile implements
        ForkFile
{
    private static final long serialVersionUID = -4221474115845533396L;

    private static final Logger LOG = Logger.getLogger(
        MacOSXPlatformFile.class.getName());

    /**
     * One lock shared by all instances; getCanonicalPath and createNewAlias hold it around their
     * native alias calls.
     */
    private static final Object CARBON_LOCK = new Object();

    //////////////////////////////
    // Constructors and FileManager
    //////////////////////////////

    protected MacOSXPlatformFile(final String dirName,
            final String sec)
    {
        super(dirName, sec);
    }

    protected MacOSXPlatformFile(final String path)
    {
        super(path);
    }

    protected MacOSXPlatformFile(final File peer)
    {
        super(peer);
    }

    //////////////////////////////
    // PlatformFile Methods
    //////////////////////////////

    @Override
    public boolean setReadOnly(final boolean readOnly) throws IOException
        {
            // When clearing read-only, the native lock call runs first with false and then the
            // POSIX permissions change. When setting read-only, only the POSIX step runs. The
            // return value always comes from the POSIX step.
            if (!readOnly)
                {
                    native_lockFile(readOnly);
                }

            return posixSetReadOnly(readOnly);
        }

    @Override
    public boolean lexists() throws IOException
        {

            return native_lexists();
        }

    @Override
    public String getCanonicalPath() throws IOException
        {
            // When user interaction is not allowed, alias resolution is asked to run quietly.
            final boolean quiet = !PlatformManager.getAllowUserInteraction();
            final String canonicalPath;

            synchronized (MacOSXPlatformFile.CARBON_LOCK)
                {
                    // A non-null result is the alias target path; null falls back to the base
                    // class canonical path, which is returned without NFC normalisation.
                    String targetPath = resolveAlias(quiet);

                    if (targetPath != null)
                        {
                            // normalize the resolved alias path to NFC
                            canonicalPath = Normalizer.normalize(targetPath,
                                Normalizer.NFC);
                        }
                    else
                        {
                            canonicalPath = super.getCanonicalPath();
                        }
                }

            return canonicalPath;
        }

    private native String resolveAlias(boolean quiet) throws IOException;

    public boolean createNewAlias(final PlatformFile target)
            throws IOException
        {
            // The alias is created in this file's parent directory under this file's own name, and
            // points at target.
            final String dir = getParent();
            final String name = getName();
            final boolean native_createNewAlias;

            synchronized (MacOSXPlatformFile.CARBON_LOCK)
                {
                    native_createNewAlias = native_createNewAlias(dir, name,
                        target);
                }

            return native_createNewAlias;
        }

    @Override
    public void edit() throws IOException
        {
            native_editUsingDefaultApplication();
        }

    @Override
    public void edit(final String applicationPath) throws IOException
        {
            // Logged at FINE before the native call, so the attempt is recorded even if the call
            // throws.
            MacOSXPlatformFile.LOG.log(Level.FINE, "Exec: " + applicationPath
                + " " + getAbsolutePath());

            native_edit(applicationPath);
        }

    @Override
    public void copyFile(final PlatformFile destFile) throws IOException
        {
            // If the destination has no parent, the parent of its absolute path is used as the directory.
            final String destDir = destFile.getParent() != null ? destFile
                    .getParent() : new File(destFile.getAbsolutePath()).getParent();
            final String destName = destFile.getName();

            // The copy is made under the destination's own name in the chosen directory, e.g. a
            // destination "out/a.txt" gives directory "out" and name "a.txt".
            native_copyTo(destDir, destName);
        }

    @Override
    public void renameFile(final PlatformFile dest) throws IOException
        {
            native_renameTo(dest);
        }
    
    @Override
    public void deleteFile() throws IOException {
    	native_delete();
    }

    @Override
    public void setAttributes(final String attr) throws IOException
        {
            // A null string is rejected before parsing, with the parameter name as the message.
            if (attr == null)
                {
                    throw new NullPointerException("attr");
                }

            try
                {

                    // Creator and type are each optional. A missing element becomes HfsType(0),
                    // and more than one of either element throws IllegalArgumentException before
                    // any metadata is written.
                    XMLHelper rootElement = XMLHelper.getDocumentRoot(attr);
                    XMLHelper[] creatorElement = rootElement
                        .getChildrenByTagName("creator");
                    XMLHelper[] typeElement = rootElement
                        .getChildrenByTagName("type");
                    HfsType creator;

                    if (creatorElement.length < 1)
                        {
                            creator = new HfsType(0);
                        }
                    else if (creatorElement.length == 1)
                        {
                            String creatorString = creatorElement[0]
                                .getContent();
                            creator = new HfsType(creatorString);
                        }
                    else
                        {
                            throw new IllegalArgumentException(
                                "More than one <creator> element");
                        }

                    HfsType type;

                    if (typeElement.length < 1)
                        {
                            type = new HfsType(0);
                        }
                    else if (typeElement.length == 1)
                        {
                            String typeString = typeElement[0].getContent();
                            type = new HfsType(typeString);
                        }
                    else
                        {
                            throw new IllegalArgumentException(
                                "More than one <type> element");
                        }

                    XMLHelper[] finderFlagsElement = rootElement
                        .getChildrenByTagName("flags");

                    // Flags are written only when exactly one <flags> element exists; none or
                    // several are ignored. Its content must be a decimal integer, otherwise
                    // parseInt throws NumberFormatException, which is an IllegalArgumentException.
                    if (finderFlagsElement.length == 1)
                        {
                            int finderFlags = Integer
                                .parseInt(finderFlagsElement[0].getContent());

                            HfsFinderFlags flags = new HfsFinderFlags(
                                finderFlags);
                            flags.clearHasBeenInited(); // keep Finder from
                            // re-initializing the attributes
                            setMetaData(MetaDataKey.HFS_FINDER_FLAGS, flags);
                        }

                    MacOSXPlatformFile.LOG.log(Level.FINE,
                        "Set type ID and creator ID: " + type + ", " + creator);

                    // Flags, creator and type are written by separate calls in that order; if a
                    // later call throws, the earlier ones have already been made.
                    setMetaData(MetaDataKey.HFS_CREATOR_ID, creator);
                    setMetaData(MetaDataKey.HFS_TYPE_ID, type);
                }
            catch (SAXException e)
                {
                    // SAX parse errors become IllegalArgumentException carrying the input text,
                    // with the SAXException kept as the cause.
                    IllegalArgumentException iae = new IllegalArgumentException(
                        "XML string is invalid: '" + attr + "' "
                            + e.toString());
                    iae.initCause(e);
                    throw iae;
                }
        }

    @Override
    public String getAttributes() throws IOException
        {

            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
                .newInstance();
            DocumentBuilder docBuilder;

            try
                {
                    docBuilder = docBuilderFactory.newDocumentBuilder();
                }
            catch (ParserConfigurationException e)
                {
                    // Rethrown as IOException with the original as cause, so the method throws
                    // only its declared exception type.
                    IOException ioe = new IOException(e.getLocalizedMessage());
                    ioe.initCause(e);
                    throw ioe;
                }

            Document document = docBuilder.newDocument();
            Element rootElement = document.createElement("attributes");

            document.appendChild(rootElement);

            // The casts below assume the values come back in key order: index 0 is the flags, 1
            // the type and 2 the creator.
            Object[] metaData = getMetaData(new MetaDataKey<?>[] {
                    MetaDataKey.HFS_FINDER_FLAGS, MetaDataKey.HFS_TYPE_ID,
                    MetaDataKey.HFS_CREATOR_ID, });
            HfsFinderFlags finderFlags = (HfsFinderFlags) (metaData[0]);
            HfsType type = (HfsType) (metaData[1]);
            HfsType creator = (HfsType) (metaData[2]);

            // A zero type or creator is left out of the document, and setAttributes turns a
            // missing element back into HfsType(0), so zero survives a round trip.
            if (type.toInteger() != 0)
                {
                    Element typeElement = document.createElement("type");
                    String typeString = type.toString();

                    typeElement.appendChild(document
                        .createTextNode(typeString));
                    rootElement.appendChild(typeElement);
                }

            if (creator.toInteger() != 0)
                {
                    Element creatorElement = document.createElement("creator");
                    String creatorString = creator.toString();

                    creatorElement.appendChild(document
                        .createTextNode(creatorString));
                    rootElement.appendChild(creatorElement);
                }

            // Unlike type and creator, flags are always written, even when their value is 0.
            String flags = Integer.toString(finderFlags.toInteger());
            Element flagsElement = document.createElement("flags");

            flagsElement.appendChild(document.createTextNode(flags));
            rootElement.appendChild(flagsElement);

            StringWriter writer = new StringWriter(1024);

            XMLHelper.writeDocument(document, writer);

            String xmlData = writer.toString();

            // The returned string is the escaped form of the XML text, not the raw document.
            xmlData = XMLHelper.escapeXMLString(xmlData);

            return xmlData;
        }

    //////////////////////////////
    // SymLink Methods
    //////////////////////////////

    @Override
    public boolean isSymLink() throws IOException
        {

            return native_isSymlink();
        }

    @Override
    public boolean createNewSymLink(final PlatformFile target)
            throws IOException
        {
            return native_createNewSymLink(target);
        }

    //////////////////////////////
    // MetaDataProvider Methods
    //////////////////////////////

    private native Object[] native_getMetaData(MetaDataKey<?>[] keys)
            throws IOException;

    private native <T> boolean native_setMetaData(
            MetaDataKey<T> key,
            T data) throws IOException;

    private native <T> T native_getVolumeInformation(VolumeInformationKey<T> key)
            throws IOException;

    @Override
    public Object[] getMetaData(final MetaDataKey<?>[] keys) throws IOException
        {
            return native_getMetaData(keys);
        }

    @Override
    public <T> boolean setMetaData(
            final MetaDataKey<T> key,
            final T data) throws IOException
        {
            return native_setMetaData(key, data);
        }

    @Override
    public <T> T getVolumeInformation(final VolumeInformationKey<T> key)
            throws IOException
        {
            return native_getVolumeInformation(key);
        }

    //////////////////////////////
    // ForkFile Methods
    //////////////////////////////

    @Override
    public ForkFile toForkFile()
        {
            // This file is its own ForkFile, so the fork methods below act directly on it.
            return this;
        }

    public Fork createFork(final String name) throws IOException
        {
            return native_createFork(name);
        }

    public String getDataForkName() throws IOException
        {
            return native_getDataForkName();
        }

    /**
     * Package-private so HfsFork can compare its name against the resource fork name.
     */
    String getResourceForkName() throws IOException
        {
            return native_getResourceForkName();
        }

    /**
     * Searches getForks linearly by exact name and returns the first match, or null when no fork
     * has that name. A null name throws immediately instead of falling through to a null result,
     * because equals(null) would match nothing.
     */
    public Fork getFork(final String name) throws IOException, NullPointerException
        {
            if (name == null)
                {
                    throw new NullPointerException();
                }

            Enumeration<Fork> e = getForks();

            while (e.hasMoreElements())
                {
                    Fork fork = e.nextElement();

                    if (fork.getName().equals(name))
                        {
                            return fork;
                        }
                }

            return null;
        }

    private native void native_edit(String applicationPath) throws IOException;

    private native void native_editUsingDefaultApplication() throws IOException;

    private native void native_copyTo(String dirName, String fileName)
            throws IOException;

    public native boolean native_createNewAlias(String dirName,
            String fileName, PlatformFile target) throws IOException;

    private native boolean native_isSymlink() throws IOException;

    private native boolean native_createNewSymLink(PlatformFile target)
            throws IOException;

    private native boolean native_lexists() throws IOException;

    private native void native_renameTo(PlatformFile dest) throws IOException;
    
    private native void native_delete() throws IOException;

    private native boolean native_lockFile(final boolean lockState)
            throws IOException;

    /**
     * Static because the data and resource fork names do not depend on any particular file.
     */
    private static native String native_getDataForkName() throws IOException;

    private static native String native_getResourceForkName() throws IOException;

    private native Fork native_createFork(String name) throws IOException;

    private native Enumeration<Fork> native_getForks() throws IOException;

    public Enumeration<Fork> getForks() throws IOException
        {
            return native_getForks();
        }

    @Override
    protected RenderedImage getIconInternal(final int size) 
        {
            RenderedImage result = null;

            // The per-file lookup runs only for existing files and is cached under the absolute
            // path plus size, e.g. "/tmp/a.txt/32".
            if (exists())
                {
                    String key = getAbsolutePath() + "/" + size;

                    result = NativeIconCache.getInstance().get(key);

                    if (result == null)
                        {
                            // Only non-null images are cached, so a failed lookup is tried again
                            // on the next call.
                            result = MacOSXPlatformFileFactory.getIconForPath(
                                getPath(), size);
                            if (result != null)
                                {
                                    NativeIconCache.getInstance().put(key, result);
                                }
                        }
                }

            if (result == null)
                {
                    // Falls back to an icon by extension, including the dot. For example,
                    // "report.pdf" at size 16 gives ".pdf" and the cache key ".pdf/16". A name
                    // with no dot gets no icon from this step.
                    int i = getName().lastIndexOf('.');

                    if (i >= 0)
                        {
                            String extension = getName().substring(i);
                            String key = extension + "/" + size;

                            result = NativeIconCache.getInstance().get(key);

                            if (result == null)
                                {
                                    result = MacOSXPlatformFileFactory
                                        .getIconForTypeCode(extension, size);
                                    if (result != null)
                                        {
                                            NativeIconCache.getInstance().put(key,
                                                result);
                                        }
                                }
                        }

                }

            if (result != null)
                {
                    // Both cache branches store the unscaled image, so scaling to the requested
                    // size happens on every return.
                    return NativeIconCache.getScaledImage(result, size);
                }

            return result;

        }

}
