/*
 * Helpers around java.util.logging: typed reading of LogManager properties, loading the whole
 * logging configuration from a string map, and building loggers and handlers from an XML
 * description. loadCustomHandlers drives the XML path: it first builds the handlers declared
 * directly under the root element, then configures each logger element. A logger's handler
 * elements either create a new handler or point by refid at one of the root-level ones. If the
 * root logger holds both a MemoryHandler and a FileHandler, the buffered records are then replayed
 * through the LogManager. Class-name properties become instances through reflection with a
 * no-argument constructor.
 */
package net.lorrerel.common.log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import net.lorrerel.common.AttributeMissingException;
import net.lorrerel.common.FileUtilities;
import net.lorrerel.common.XMLHelper;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

import org.xml.sax.SAXException;

public class LogManagerUtilities {

    /**
     * Used only by the handler factory to report reflection failures at SEVERE.
     */
    private static final Logger LOG = Logger.getLogger( LogManagerUtilities.class.getName() );

    /**
     * True only when none of the three system properties that the standard LogManager consults (a
     * config class, a config file, a replacement manager) is set, so logging runs on the JDK's own
     * setup.
     */
    public static boolean isDefaultConfiguration() {
        return System.getProperty( "java.util.logging.config.class" ) == null
                && System.getProperty( "java.util.logging.config.file" ) == null
                && System.getProperty( "java.util.logging.manager" ) == null;
    }

    /**
     * Replaces the whole LogManager configuration, because readConfiguration resets existing
     * loggers and reads only the given pairs, so earlier settings not in the map are lost. The map
     * is round-tripped through Properties.store so keys and values get properties-file escaping
     * before being parsed back.
     */
    public static void setConfiguration( Map<String, String> loggingConfig ) {
        try {
            Properties loggingConfigProps = new Properties();
            loggingConfigProps.putAll( loggingConfig );
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            loggingConfigProps.store( out, "" );
            out.close();
            LogManager.getLogManager().readConfiguration( new ByteArrayInputStream( out.toByteArray() ) );
        } catch ( IOException ioe ) {
            // Writing and reading byte-array streams in memory does no real I/O, so an IOException
            // here is treated as a broken invariant.
            throw new AssertionError( ioe ); // should be impossible
        }
    }

    /**
     * Returns the first handler, in getHandlers order, that is an instance of type or a subclass,
     * or null when none matches. Only handlers attached directly to this logger are checked, not
     * those of its parents.
     */
    public static <T extends Handler> T getHandlerOfClass( Logger logger, Class<T> type ) {
        Handler[] handlers = logger.getHandlers();
        for ( Handler h : handlers ) {
            if ( type.isInstance( h ) ) {
                @SuppressWarnings( "unchecked" ) T result = type.cast( h );
                return result;
            }
        }
        return null;
    }

    /**
     * A missing key gives defaultValue; a present value is trimmed and must be a level name or
     * integer, otherwise Level.parse throws IllegalArgumentException.
     */
    public static Level getLevelProperty( LogManager manager, String key, Level defaultValue ) {
        String val = manager.getProperty( key );
        return val != null ? Level.parse( val.trim() ) : defaultValue;
    }

    public static Filter getFilterProperty( LogManager manager, String key, Filter defaultValue ) {
        return loadClass( manager, Filter.class, key, defaultValue );
    }

    public static Formatter getFormatterProperty( LogManager manager, String key, Formatter defaultValue ) {
        return loadClass( manager, Formatter.class, key, defaultValue );
    }

    /**
     * A present value that is not a valid long after trimming throws NumberFormatException rather
     * than falling back to defaultValue; getIntProperty behaves the same way for int.
     */
    public static long getLongProperty( LogManager manager, String key, long defaultValue ) {
        String val = manager.getProperty( key );
        return val != null ? Long.parseLong( val.trim() ) : defaultValue;
    }

    public static int getIntProperty( LogManager manager, String key, int defaultValue ) {
        String val = manager.getProperty( key );
        return val != null ? Integer.parseInt( val.trim() ) : defaultValue;
    }

    /**
     * Accepts true/1 and false/0 case-insensitively after trimming; any other text, e.g. "yes",
     * yields defaultValue, unlike the numeric getters which throw.
     */
    public static boolean getBooleanProperty( LogManager manager, String name, boolean defaultValue ) {
        String val = manager.getProperty( name );
        if ( val == null ) {
            return defaultValue;
        }
        val = val.trim().toLowerCase(); //NON-NLS
        if ( val.equals( "true" ) || val.equals( "1" ) ) { //NON-NLS
            return true;
        }
        if ( val.equals( "false" ) || val.equals( "0" ) ) { //NON-NLS
            return false;
        }
        return defaultValue;
    }

    /**
     * Linear scan with an exact, case-sensitive match over every logger name the manager currently
     * knows.
     */
    public static boolean hasLogger( LogManager manager, String name ) {

        Enumeration<String> loggerNames = manager.getLoggerNames();
        while ( loggerNames.hasMoreElements() ) {
            String loggerName = loggerNames.nextElement();
            if ( loggerName.equals( name ) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Instantiates the class named by the property through its no-argument constructor, loading
     * and initializing it with this class's own loader. A missing property, an unknown class or a
     * failed instantiation all fall back to defaultValue without logging.
     */
    @SuppressWarnings( { "BroadCatchBlock", "TooBroadCatch", "EmptyCatchBlock" } )
    private static <T> T loadClass( LogManager manager, Class<T> type, String key, T defaultValue ) {
        //don't use ClassLoader.getSystemClassLoader()
        String val = manager.getProperty( key );
        if ( val != null ) {
            Class<? extends T> clazz = null;
            try {
                clazz = Class.forName( val, true, LogManagerUtilities.class.getClassLoader() ).asSubclass( type );
                return clazz.newInstance();
            } catch ( ClassNotFoundException e ) {
                // ignore
            } catch ( IllegalAccessException e ) {
                // ignore
            } catch ( InstantiationException e ) {
                // ignore
            }

        }
        return defaultValue;
    }

    /**
     * Order matters here: root-level handlers must exist before loggers are built, since a
     * logger's handler elements with refid look them up in that map.
     */
    public static void loadCustomHandlers( String xmlContent ) throws IOException, SAXException {

        XMLHelper root = XMLHelper.getDocumentRoot( xmlContent );
        Map<String, Handler> commonHandlers = getCommonHandlers( root );
        loadCustomLoggers( commonHandlers, root );

        // Both lookups only see handlers attached directly to the root logger. push re-logs every
        // buffered record through the logger of its own name and then empties the buffer.
        MemoryHandler memHandler = getHandlerOfClass( LogManager.getLogManager().getLogger( "" ), MemoryHandler.class );
        if ( memHandler != null ) {
            // Replay the buffered records once a file handler is attached to the root logger.
            FileHandler commonHandler = getHandlerOfClass( LogManager.getLogManager().getLogger( "" ), FileHandler.class );
            if ( commonHandler != null ) {
                memHandler.push( LogManager.getLogManager() );
            }
        }

    }

    /**
     * Handlers declared directly under the root element. An empty map is passed as the shared set,
     * so a refid at this level finds nothing and stores null under that id.
     */
    private static Map<String, Handler> getCommonHandlers( XMLHelper root ) throws IOException, AttributeMissingException {
        Map<String, Handler> emptyMap = Collections.emptyMap();
        return getHandlers( emptyMap, root );
    }

    /**
     * For each logger element, name is required, level defaults to ALL, and useParentLogger
     * defaults to true so records also reach parent handlers unless it is turned off. Because the
     * handlers come from a HashMap, they are attached in no particular order rather than document
     * order.
     */
    private static List<Logger> loadCustomLoggers( Map<String, Handler> commonHandlers, XMLHelper root ) throws AttributeMissingException, IOException {

        List<Logger> result = new ArrayList<Logger>();

        XMLHelper[] loggerTags = root.getChildrenByTagName( "logger" );
        for ( XMLHelper loggerTag : loggerTags ) {
            String name = loggerTag.getAttribute( "name" );
            String levelKey = loggerTag.getAttribute( "level", Level.ALL.getName() );
            Logger logger = Logger.getLogger( name );
            boolean useParentLogger = loggerTag.getAttributeBoolean( "useParentLogger", true );
            logger.setUseParentHandlers( useParentLogger );
            Level logLevel = Level.parse( levelKey );
            logger.setLevel( logLevel );

            Map<String, Handler> childrenHandlers = getHandlers( commonHandlers, loggerTag );
            for ( Handler handler : childrenHandlers.values() ) {
                logger.addHandler( handler );
            }

            result.add( logger );
        }

        return result;
    }

    /**
     * Builds an id-to-handler map from the handler children of path. A refid reuses the
     * already-built shared handler object, so several loggers can write to the same handler;
     * otherwise id is required and a new handler is created. A repeated id replaces the earlier
     * entry, so only the last one is returned.
     */
    private static Map<String, Handler> getHandlers( Map<String, Handler> commonHandlers, XMLHelper path ) throws AttributeMissingException, IOException {
        Map<String, Handler> result = new HashMap<String, Handler>();

        XMLHelper[] handlerTags = path.getChildrenByTagName( "handler" );
        for ( XMLHelper handlerTag : handlerTags ) {
            String handlerID;
            Handler handler;
            if ( handlerTag.hasAttribute( "refid" ) ) {
                handlerID = handlerTag.getAttribute( "refid" );
                handler = commonHandlers.get( handlerID );
            } else {
                handlerID = handlerTag.getAttribute( "id" );
                handler = LogHandlerFactory.createHandler( handlerTag );
            }

            result.put( handlerID, handler );
        }
        return result;
    }

    /**
     * Turns one handler element into a configured Handler. This package's FileHandler gets its own
     * constructor arguments; any other class is created reflectively and must be a Handler.
     */
    private static class LogHandlerFactory {

        public static Handler createHandler( XMLHelper handlerTag ) throws AttributeMissingException, IOException {

            String handlerClass = handlerTag.getAttribute( "class" );

            if ( handlerClass.equals( FileHandler.class.getName() ) ) {
                String logFileName = handlerTag.getAttribute( "logFile" );
                PlatformFile logFile;
                // A name containing either separator is treated as a path and used as given; a
                // bare name such as "app.log" is placed in the preferences folder.
                if ( logFileName.contains( "/" ) || logFileName.contains( "\\" ) ) {
                    logFile = PlatformManager.fileFromLocalPath( logFileName );
                } else {
                    logFile = PlatformManager.fileFromLocalPath( FileUtilities.getPreferencesFolder( true ).getAbsolutePath(), logFileName );
                }
                boolean append = handlerTag.getAttributeBoolean( "append", false );
                // Defaults are maxSize 10 * 1024 * 1024 = 10485760 bytes and sizeDecrease 1024 *
                // 1024 = 1048576 bytes.
                long maxSize = handlerTag.getAttributeLong( "maxSize", 10 * 1024 * 1024L );
                long sizeDecrease = handlerTag.getAttributeLong( "sizeDecrease", 1024 * 1024L );

                FileHandler fileHandler = new FileHandler( logFile, append, maxSize, sizeDecrease );

                String levelKey = handlerTag.getAttribute( "level", Level.ALL.getName() );
                fileHandler.setLevel( Level.parse( levelKey ) );

                // A missing encoding passes null, which makes the handler use the platform default
                // encoding.
                String encoding = handlerTag.getAttribute( "encoding", null );
                fileHandler.setEncoding( encoding );

                setFormatter( fileHandler, handlerTag, "formatter" );

                return fileHandler;
            }

            // loadClass returns null on any failure, and null is not an instance of Handler, so an
            // unloadable class also ends in IllegalArgumentException after loadClass has logged
            // the cause.
            Object object = loadClass( handlerClass );
            if ( !( object instanceof Handler ) ) {
                throw new IllegalArgumentException( "Unknown class of a Log Handler: " + handlerClass );
            }
            Handler handler = ( Handler )object;

            String levelKey = handlerTag.getAttribute( "level", Level.ALL.getName() );
            Level level = Level.parse( levelKey );
            handler.setLevel( level );

            String encoding = handlerTag.getAttribute( "encoding", null );
            handler.setEncoding( encoding );

            setFormatter( handler, handlerTag, "formatter" );

            return handler;

        }

        /**
         * A missing attribute leaves the handler's current formatter in place. A class that cannot
         * be loaded or is not a Formatter is also ignored here, with load failures logged by
         * loadClass.
         */
        private static void setFormatter( Handler handler, XMLHelper handlerTag, String formatterAttribute ) {
            String formatterClassName = handlerTag.getAttribute( formatterAttribute, null );
            if ( formatterClassName != null ) {
                Object formatter = loadClass( formatterClassName );
                if (formatter instanceof Formatter) {
                    handler.setFormatter( (Formatter) formatter );
                }
            }
        }

        /**
         * Unlike the outer loadClass, this uses Class.forName with the caller's class loader,
         * needs an accessible no-argument constructor, and logs failures at SEVERE before
         * returning null.
         */
        private static Object loadClass( String className ) {
            Object clazz = null;
            try {
                clazz = Class.forName( className ).newInstance();
            } catch ( ClassNotFoundException e ) {
                LOG.log( Level.SEVERE, "Class" + className + " can not be loaded using the system class loader. " );
            } catch ( InstantiationException e ) {
                LOG.log( Level.SEVERE, "Cannot create new instance of " + className, e );
            } catch ( IllegalAccessException e ) {
                LOG.log( Level.SEVERE, "Cannot create new instance of " + className, e );
            }
            return clazz;
        }

    }

}
