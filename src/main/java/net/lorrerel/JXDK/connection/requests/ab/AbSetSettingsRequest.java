/*
 * Writes a map of settings onto the cached node, choosing a write mode for each key.
 * filterStreamedProperties first fetches property info for every key in one request; a key whose
 * info comes back null raises SettingsNotRegisteredException before anything is written. Ordinary
 * keys are then written in one setAll call. Each streamed key is converted to a string, encoded as
 * UTF-8 and copied into that property's output stream, or removed when its value is null.
 * IOExceptions from this work are rethrown as CommandFailedException.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.SettingsNotRegisteredException;
import net.lorrerel.JXDK.commands.GetPropertyInfoCommand;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.TypeConverter;
import net.lorrerel.JXDK.connection.requests.SetSettingsRequest;
import net.lorrerel.JXDK.connection.requests.SetSettingsResponse;
import net.lorrerel.common.StreamUtilities;

/**
 * An Avid Bridge implementation of {@link net.lorrerel.JXDK.connection.requests.SetSettingsRequest}.
 */
public class AbSetSettingsRequest extends SetSettingsRequest
{
    /**
     * Gives access to the cached node, the connection's type converter and the property-info
     * request.
     */
    private final AbRequestFactory requests;

    /**
     * Constructs a new AbSetSettingsRequest with the given requests object.
     */
    public AbSetSettingsRequest( AbRequestFactory requests )
    {
        this.requests = requests;
    }

    @Override
    public SetSettingsResponse execute() throws CommandFailedException
    {
        // All writes finish before the response is built, so any failure propagates and no
        // response is returned.
        setSettings();
        return new AbSetSettingsResponse();
    }

    /**
     * Does the work for this request.
     */
    private void setSettings() throws CommandFailedException
    {
        try
        {
            Node    node = requests.cached( Node.class );
            
            // Each key from the settings key set lands in exactly one of the two maps, because the
            // branch below tests membership in streamedKeys.
            Set<PropertyKey>           allKeys = settings().keySet();
            // For example, settings {A, B} where the property info marks only B as streamed give
            // normal {A} and streamed {B}.
            Set<PropertyKey>           streamedKeys = filterStreamedProperties( settings() );
            Map<PropertyKey,Object> normal = new HashMap<PropertyKey,Object>();
            Map<PropertyKey,Object> streamed = new HashMap<PropertyKey,Object>();
            
            for ( PropertyKey key : allKeys )
                {
                    if ( streamedKeys.contains( key ) )
                    {
                        streamed.put( key, settings().get( key ) );
                    }
                    else
                    {
                        normal.put( key, settings().get( key ) );
                    }
                }
            
            // The ordinary properties are written before any stream, so setAll has already run if
            // a later streamed write fails.
            node.properties().setAll( normal );
            
            TypeConverter  converter = requests.connection().getTypeConverter(); 
            
            for ( Map.Entry<PropertyKey, Object> entry : streamed.entrySet() )
            {
                Object  val = entry.getValue();
                
                PropertyKey key = entry.getKey();
                // A null streamed value deletes the property instead of writing an empty stream.
                if ( val == null )
                {
                    node.properties().remove( key );
                }
                else
                {
                    // The value is serialised by the connection's TypeConverter and sent as its
                    // UTF-8 bytes.
                    String  value = converter.convertToString( val );
                    ByteArrayInputStream in = new ByteArrayInputStream( value.getBytes( "UTF-8" ) );
                    OutputStream    out = node.properties().getOutputStream( entry.getKey() );
                    // The output stream is closed in finally even when the transfer throws; the
                    // input is an in-memory byte stream.
                    try { StreamUtilities.transfer(in, out); } finally { out.close(); }                
                    
                }
            }
        }
        catch ( IOException e )
        {
            throw new CommandFailedException( e );
        }
    }
    
    /**
     * Returns the subset of keys whose property info marks them as streamed, and throws for any
     * key whose info is null; being protected, a subclass can change how keys are split.
     */
    protected Set<PropertyKey>  filterStreamedProperties(Map<PropertyKey,Object> settings) throws CommandFailedException
    {
        // A single property-info request covers every key in the settings map.
        Map<PropertyKey, NodeProperties>    propInfos =
            requests.getPropertyInfo().keys( settings.keySet() ).execute().propertiesMap();
        Set<PropertyKey>   streamedProperties = new HashSet<PropertyKey>();
        
        for ( Map.Entry<PropertyKey, NodeProperties> propInfo : propInfos.entrySet() )
        {
            NodeProperties  propsOfProp = propInfo.getValue();
            
            if ( propsOfProp == null )
            {
                throw new SettingsNotRegisteredException( propInfo.getKey() );
            }

            // Keys with non-null info that is not streamed are simply left out and are treated as
            // ordinary properties.
            if ( GetPropertyInfoCommand.isStreamedProperty( propsOfProp ) )
            {
                streamedProperties.add( propInfo.getKey() );
            }
        }
        
        return streamedProperties;
    }
}
