/*
 * Chooses a node's display color from its forward mime-type property. getKeys names that one
 * property so callers load it into the map, and getColor reads it and compares it against fixed
 * mime-type constants. The three effect types give blue, the sequence type gives red, and the
 * clip, stereoscopic clip, subclip and group types give green. Any other value returns the
 * caller's default color.
 */
package com.dratetro.workgroup.gui.util.associations;

import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.GUI.util.NodeColorFactory;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

/**
 * The AX type color strategy.
 */
public class NodeTypeColorFactory implements NodeColorFactory
{

    /**
     * Both methods use this key, so the key callers are told to load is the one getColor reads.
     */
    private static final PropertyKey MIME_TYPE_PROPERTY_KEY = PropertyKey.MIMETYPE_FORWARD;

    @Override
    public Collection getKeys()
    {
        return Collections.singleton( MIME_TYPE_PROPERTY_KEY );
    }


    /**
     * Simply checks for MimeType name, and retuns hardcoded color.
     * If no match, returns default color.
     * 
     */


    @Override
    public Color getColor( PropertyMap map, Color defaultColor )
    {
        // A missing property yields null, which no constant equals, so the method falls through to
        // defaultColor.
        String mimeType = map.getString( MIME_TYPE_PROPERTY_KEY, null );

        if ( AvConstants.AB_PROPERTY_MIME_TYPE_EFFECT.equals( mimeType )
                || AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT.equals( mimeType )
                || AvConstants.AB_PROPERTY_MIME_TYPE_MOTIONEFFECT.equals( mimeType ) )
            return Color.BLUE;

        if ( AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE.equals( mimeType ) )
            return Color.RED;

        if ( AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP.equals( mimeType )
                || AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP.equals( mimeType )
                || AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP.equals( mimeType )
                || AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP.equals( mimeType )
                || AvConstants.AB_PROPERTY_MIME_TYPE_GROUP.equals( mimeType ) )
            return Color.GREEN;

        return defaultColor;
    }


}
