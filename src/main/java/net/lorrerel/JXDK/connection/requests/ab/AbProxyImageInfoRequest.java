/*
 * Turns a cached node's server preview into a map of image properties. It builds a preview-service
 * URL from the node's server preview path, then asks the default disk cache for the parsed info
 * under a key made from that URL. The nested cacheable operation downloads the service's XML reply
 * into the cache file it is given and parses that file into a typed, unmodifiable map. The node's
 * server modification time travels with the operation and is handed to the cache through
 * getModificationTime. A node without a server preview path yields a response holding a null map.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.channels.ClosedByInterruptException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.cache.CacheableOperation;
import net.lorrerel.JXDK.cache.DiskCache;
import net.lorrerel.JXDK.commands.GetProxyImageInfoCommand;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ActivityInfo;
import net.lorrerel.JXDK.connection.CommandInfo;
import net.lorrerel.JXDK.connection.CommandList;
import net.lorrerel.JXDK.connection.CommandListReader;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.RequiredParameterMissingException;
import net.lorrerel.JXDK.connection.requests.ProxyImageInfoRequest;
import net.lorrerel.JXDK.connection.requests.ProxyImageInfoResponse;
import net.lorrerel.JXDK.connection.xml.XMLCommandListReader;
import net.lorrerel.common.Pair;
import net.lorrerel.common.StreamUtilities;
import net.lorrerel.platform.PlatformFile;

public class AbProxyImageInfoRequest extends ProxyImageInfoRequest {
    
    /**
     * Factory giving access to the connection and its node cache; used both to locate the node and
     * to read the preview service base URL.
     */
    private AbRequestFactory requests;

	public AbProxyImageInfoRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

	@Override
    public ProxyImageInfoResponse execute() throws CommandFailedException {
        DbNode node = AbRequestUtilities.getNodeFromNodeCache(requests);
        // Both properties are fetched in one getAll call, so the path and its modification time
        // come from the same property map.
        PropertyMap props = node.properties().getAll(Arrays.asList(new PropertyKey[] { 
                PropertyKey.SERVERPREVIEWPATH_DIRECT, PropertyKey.SMOT_DIRECT }));
        String serverPath = props.getString(PropertyKey.SERVERPREVIEWPATH_DIRECT, null);
        
        if (serverPath != null) {
            // Backslash separators become forward slashes before encoding, so "dir\img.jpg" is
            // sent as "dir/img.jpg".
            serverPath = serverPath.replace('\\', '/');
            URL serverURL = getServerImageLocation(serverPath);
            // SMOT_DIRECT is read only when a path exists, and its date becomes the modification
            // time of the cache entry.
            Date modificationTime = props.getInstant(PropertyKey.SMOT_DIRECT).toDate();
            return new AbProxyImageInfoResponse(getImageInfo(serverURL, modificationTime));
        } else {
            // With no server preview path there is nothing to ask the service about, so the
            // response carries null instead of a map.
            return new AbProxyImageInfoResponse(null);
        }
    }

	/**
	 * Builds "<preview service URL>?path=<encoded path>". The whole path is form-encoded into one
	 * query value, so "dir/img 1.jpg" becomes "dir%2Fimg+1.jpg".
	 */
	private URL getServerImageLocation(String serverPath) throws CommandFailedException {
        try {
            serverPath = URLEncoder.encode(serverPath, "UTF8");
            return new URL(requests.connection().getPreviewServiceURL() + "?path=" + serverPath);
        } catch (UnsupportedEncodingException ex) {
            // UTF8 is a supported encoding.
            throw new AssertionError(ex);
        } catch (MalformedURLException ex) {
            // A preview service URL that does not form a valid URL surfaces as an AssertionError
            // rather than a CommandFailedException.
            throw new AssertionError(ex);
        }
    }

	private Map<String, Object> getImageInfo(URL location, Date serverModificationTime) throws CommandFailedException {
        try {
            return DiskCache.getDefaultInstance().get(new URLImageInfoCacheData(location, serverModificationTime));
        } catch (ClosedByInterruptException e) {
            throw new InterruptedCommandException(e);
        } catch (IOException ex) {
            throw new CommandFailedException(ex);
        }
    }

    /**
     * Cacheable operation keyed by the info URL. generate downloads the reply and then parses it;
     * read parses an existing cache file into the result map.
     */
    private static class URLImageInfoCacheData implements CacheableOperation<Map<String, Object>> {

    	/**
    	 * Maps property names in the server reply to the type each value is parsed into. Names
    	 * missing from this table are kept as strings.
    	 */
    	private static final Map<String, Class<?>> propertyTypeMap = new HashMap<String, Class<?>>();
    	
    	static {
        	propertyTypeMap.put("BitsPerPixel", Integer.class);
        	propertyTypeMap.put("BytesPerLine", Integer.class);
    		propertyTypeMap.put("BitmapSize", Long.class);
            propertyTypeMap.put("Compression", String.class);
            propertyTypeMap.put("FormatDesc", String.class);
            propertyTypeMap.put("FrameCount", Integer.class);
            propertyTypeMap.put("Height", Integer.class);
            propertyTypeMap.put("TransparencyIndex", Integer.class);
            propertyTypeMap.put("PaletteSize", String.class);
            propertyTypeMap.put("Width", Integer.class);
            propertyTypeMap.put("CurrentFrame", Integer.class);
            propertyTypeMap.put("PreviewType", GetProxyImageInfoCommand.ImageType.class);
    	}
    	
    	private final URL location;
    	private final Date serverModificationTime;

    	public URLImageInfoCacheData(URL location, Date serverModificationTime) {
            // Both values are required because the cache key and the modification time are derived
            // from them.
            if (location == null || serverModificationTime == null) {
                throw new NullPointerException();
            }
            this.location = location;
            this.serverModificationTime = serverModificationTime;
        }
    	
    	@Override
        public Map<String, Object> generate(PlatformFile cacheFile) throws IOException, CommandFailedException {
            final URL informationURL = getInformationURL();
    		final String activityName = "Download preview info";
            // The start time t0 is handed back to activityFinished together with the same activity
            // name and URL/file pair.
            final long t0 = ActivityInfo.getInstance().activityStarted(activityName,
            		Pair.valueOf(informationURL, cacheFile));
            try {
            	download(informationURL, cacheFile);
            } finally {
                ActivityInfo.getInstance().activityFinished(activityName,
                        Pair.valueOf(informationURL, cacheFile), null, t0);
            }
            // Parsing goes through read, so a freshly downloaded file produces the same map as a
            // file passed to read directly.
            return read(cacheFile);
        }
    	
    	private void download(URL informationURL, PlatformFile cacheFile) throws IOException {
            InputStream in = null;
            OutputStream out = null;
            try {
                final URLConnection connection = informationURL.openConnection();
                connection.setAllowUserInteraction(false);
                // URLConnection caches are bypassed so the reply is fetched from the server, and
                // no user interaction prompts may be shown.
                connection.setUseCaches(false);
                in = connection.getInputStream();
                out = cacheFile.getOutputStream();
                // Copies the whole response body into the cache file.
                StreamUtilities.transfer(in, out);
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        }
    	
    	@Override
        public String getKey() throws IOException {
            // The key is the full info URL string, so nodes with the same server preview path
            // share one cache entry.
            return getInformationURL().toString();
        }

        private URL getInformationURL() throws MalformedURLException {
            // location already carries "?path=...", so the extra parameters are appended with '&',
            // for example ".../preview?path=a%2Fb.jpg&flags=2&format=xml".
            return new URL(location + "&flags=2&format=xml");
        }

        @Override
        public Date getModificationTime() {
            return serverModificationTime;
        }
        
        @Override
        public Map<String, Object> read(PlatformFile cacheFile) throws IOException, CommandFailedException {
        	final Map<String, Object> map = new HashMap<String, Object>();
            // URL and ServerModificationTime are entered before the server properties, so a server
            // property with the same name would replace them.
            map.put("URL", location);
            map.put("ServerModificationTime", serverModificationTime);
            // The reader is closed in finally, so the cache file stream is released even when
            // parsing fails.
            final CommandListReader reader = new XMLCommandListReader(cacheFile.getInputStream(), "UTF-8");
            final CommandList commandList;
            try {
                commandList = reader.readCommandList();
            } finally {
                reader.close();
            }
            // Exactly one command is expected in the reply; zero or several are treated as
            // malformed.
            if (commandList.length() != 1) {
                throw new IOException("Invalid image information");
            }
            CommandInfo commandInfo = commandList.get(0);
            // A server-side failure is rethrown with the server's message, error code and
            // parameters.
            if (commandInfo.failed()) {
                throw new ServerCommandFailedException(commandInfo.getErrorMessage(), commandInfo.getErrorCode(),
                		commandInfo.getParams());
            }
            // Only the first object's properties are used. An empty list is reported as the
            // ObjectList parameter missing at index 0.
            ParamObjectList objectList = (ParamObjectList) commandInfo.getParams().getRequired("ObjectList");
            if (objectList.length() < 1) {
                throw new RequiredParameterMissingException("ObjectList", 0);
            }
            PropertyList propertyList = objectList.get(0).getPropertyList();
            parsePropertiesToMap(propertyList, map);
            
            // an icon preview keeps only its preview type
            if(map.get("PreviewType") == GetProxyImageInfoCommand.IMAGE_TYPE_ICON) {
            	// Clearing also drops URL, ServerModificationTime, Width, Height and Dimension.
            	map.clear();
            	map.put("PreviewType", GetProxyImageInfoCommand.IMAGE_TYPE_ICON);
            }
            
            // Wrapped as unmodifiable so callers sharing the cached result cannot change it.
            return Collections.unmodifiableMap(map);
        }

        /**
         * Converts each reply property to the type given by propertyTypeMap, then derives
         * Dimension from Width and Height.
         */
        private void parsePropertiesToMap(PropertyList propertyList, Map<String, Object> map) {
            for (PropertyKey propertyKey : propertyList.keySet()) {
                String propertyName = propertyKey.getPropertyName();
                Class<?> theClass = propertyTypeMap.get(propertyName);
                if (theClass == null) {
                    theClass = String.class;
                }
                // Every value is taken as a String. Integer.valueOf and Long.valueOf throw
                // NumberFormatException on non-numeric text, and ImageType.valueOf throws
                // IllegalArgumentException on an unknown name; both propagate out of read.
                String string = (String)propertyList.get(propertyKey);
                if (theClass == GetProxyImageInfoCommand.ImageType.class) {
                    map.put(propertyName, GetProxyImageInfoCommand.ImageType.valueOf(string));
                } else if (theClass == Integer.class) {
                    map.put(propertyName, Integer.valueOf(string));
                } else if (theClass == Long.class) {
                    map.put(propertyName, Long.valueOf(string));
                } else if (theClass == String.class) {
            		map.put(propertyName, string);
                } else {
                    // Every class in propertyTypeMap matches one of the branches above, so a new
                    // type added to the table needs its own branch here.
                    throw new AssertionError(getClass().getName() + ".parsePropertiesToMap(): unhandled property class");
                }
            }
            final Integer width = (Integer) map.get("Width");
            final Integer height = (Integer) map.get("Height");
            // Dimension is added only when both sizes are present; for example, Width "640" and
            // Height "480" give Dimension(640, 480).
            if(height != null && width != null) {
                map.put("Dimension", new Dimension(width.intValue(),height.intValue()));
            }
        }
    }
}
