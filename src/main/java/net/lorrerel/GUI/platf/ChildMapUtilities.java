/*
 * Looks up a map value for a key or, failing that, for each next key a KeyProvider yields; the
 * built-in provider walks a class's superclass chain.
 */
package net.lorrerel.GUI.platf;

import java.util.Map;

class ChildMapUtilities
{

    private ChildMapUtilities()
    {
    }

    private static final KeyProvider closestClassKeyProvider = new KeyProvider()
    {
	public Object getNextKey( Object key )
	{
	    return ((Class) key).getSuperclass();
	}
    };

    /**
     * Stops at the first non-null value; otherwise it goes on until the provider returns null,
     * after which one last get with null is made. With a map holding JComponent, the key
     * JTextField tries JTextField, then JTextComponent, then finds JComponent.
     */
    public static Object getClosestValue( Map map, KeyProvider provider, Object key )
    {
	Object value = map.get( key );

	while ((value == null) && (key != null)) {
	    key = provider.getNextKey( key );
	    value = map.get( key );
	}

	return value;
    }


    public static Object getClosestValue( Map map, KeyProvider provider, Object key, Object defaultValue )
    {
	Object value = getClosestValue( map, provider, key );

	return (value != null) ? value : defaultValue;
    }


    public static Object getClosestValue( Map map, Class key )
    {
	return getClosestValue( map, closestClassKeyProvider, key );
    }


    public static Object getClosestValue( Map map, Class key, Object defaultValue )
    {
	return getClosestValue( map, closestClassKeyProvider, key, defaultValue );
    }


    public interface KeyProvider
    {
	public Object getNextKey( Object key );

    }

}
