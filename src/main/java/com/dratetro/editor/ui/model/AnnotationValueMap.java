/*
 * Holds per-annotation values (color, user name, comment, track, editable flag) in the inherited
 * key-value map through typed keys, with getters that fill in defaults for a missing color or
 * editable flag and a copy that keeps the parent link.
 */
package com.dratetro.editor.ui.model;

import com.dratetro.editor.ui.util.ColorInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import net.lorrerel.JXDK.commands.annotations.AnnotationTrack;

public class AnnotationValueMap extends AbstractValueMap
{
    /**
     * Each key pairs a value class with a name, so get and put through it are typed to ColorInfo,
     * String, AnnotationTrack or Boolean.
     */
    public static final ValueMapKey<ColorInfo> COLOR = ValueMapKey.valueOf( ColorInfo.class, "color" ); 
    public static final ValueMapKey<String> USER_NAME = ValueMapKey.valueOf( String.class, "userName" ); 
    public static final ValueMapKey<String> COMMENT = ValueMapKey.valueOf( String.class, "comment" );
    public static final ValueMapKey<AnnotationTrack> TRACK = ValueMapKey.valueOf( AnnotationTrack.class, "track" );
    public static final ValueMapKey<Boolean> EDITABLE = ValueMapKey.valueOf( Boolean.class, "editable" );
     
    /**
     * Only color and comment are reported as merge keys through getMergeKeys.
     */
    @SuppressWarnings( { "rawtypes", "unchecked" } )
    private Collection<ValueMapKey<?>> MERGE_VALUES = Arrays.<ValueMapKey<?>>asList( COLOR, COMMENT );
    
    // White is the default color
    public AnnotationValueMap()
    {
        setColor( ColorInfo.WHITE );
    }
    
    /**
     * Used only by copy, so a copy starts from the cloned entries instead of the default white
     * color.
     */
    private AnnotationValueMap( HashMap<ValueMapKey,Object> map )
    {
        super( map );
    }
    
    @Override
    public AnnotationValueMap copy() {
    	// HashMap.clone is shallow: the copy gets its own map of entries but shares the value
    	// objects, and it is linked to the same parent map.
    	AnnotationValueMap map = new AnnotationValueMap( (HashMap<ValueMapKey,Object>)this.map.clone() );
    	map.setParentMap( getParentMap() );
    	return map;
    }
    
    @Override
    public Collection<ValueMapKey<?>> getMergeKeys()
    {
        return MERGE_VALUES;
    }
    
    public void setColor( ColorInfo color )
    {
        put( COLOR, color );
    }
    
    public ColorInfo getColor()
    {
        ColorInfo color = get( COLOR );
        if( color != null )
        {
            return color;
        }
        else
        {
            return ColorInfo.WHITE;
        }
    }
    
    public String getUserName()
    {
        return getString( USER_NAME );
    }
    
    public void setUserName( String user )
    {
        put( USER_NAME, user );
    }
    
    public AnnotationTrack getTrack()
    {
        return get( TRACK );
    }
    
    public void setTrack( AnnotationTrack track )
    {
        put( TRACK, track );
    }
    
    public String getComment()
    {
        return getString( COMMENT );
    }
    
    public void setComment( String comment )
    {
        put( COMMENT, comment );
    }
    
    public void setEditable( boolean editable )
    {
    	put( EDITABLE, editable );
    }
    
    public boolean isEditable()
    {
    	// Passes true as the fallback, so an annotation with no stored flag counts as editable.
    	return get( EDITABLE, true );
    }
}
