/*
 * Finds and reads the manifest that sits beside a class: loadManifest takes the URL the class was
 * loaded from and rewrites it into the manifest URL of the same jar or class directory, then
 * parses it. It returns null when that URL is malformed, and any other read error is thrown to the
 * caller.
 */
package net.lorrerel.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JarUtilities {
  private static final Logger LOG = Logger.getLogger( JarUtilities.class.getName() );

  private static final String MANIFEST_MF = "/META-INF/MANIFEST.MF";

  public static Manifest loadManifest( final Class clazz ) throws IOException {
    // Class a.b.C gives "/a/b/C.class", a resource name taken from the classpath root.
    String thisClass = "/" + clazz.getName().replace( '.', '/' ) + ".class";
    String thisClassPath = clazz.getResource( thisClass ).toString();

    final boolean isJarClassPath = thisClassPath.contains( ".jar!" );

    String manifestPath;
    if( isJarClassPath ) {
      LOG.log( Level.FINE, "JarUtilities.loadManifest: Looks like we are in a jar file. Classpath: " + thisClassPath );
      // "jar:file:/x.jar!/a/b/C.class" keeps "jar:file:/x.jar!" and then appends the manifest
      // path.
      manifestPath = thisClassPath.substring( 0, thisClassPath.lastIndexOf( "!" ) + 1 ) + MANIFEST_MF;
    } else {
      LOG.log( Level.FINE, "JarUtilities.loadManifest: Looks like we are not in a jar file. Classpath: " + thisClassPath );
      // Cutting at the class path turns "file:/out/a/b/C.class" into
      // "file:/out/META-INF/MANIFEST.MF".
      manifestPath = thisClassPath.substring( 0, thisClassPath.indexOf( thisClass ) ) + "/META-INF/MANIFEST.MF";
    }

    InputStream inputStream = null;
    try {
      LOG.log( Level.FINE, "JarUtilities.loadManifest: Trying to load manifest from this path: " + manifestPath );
      inputStream = new URL( manifestPath ).openStream();
      return new Manifest( inputStream );
    } catch( MalformedURLException e ) {
      LOG.log( Level.WARNING, "JarUtilities.loadManifest: Manifest not found using " + manifestPath + "; Exception: " + e.getMessage() );
      return null;
    } finally {
      // If openStream throws, the stream stays null and nothing is closed.
      if( inputStream != null ) {
        inputStream.close();
      }
    }
  }
}
