/*
 * Collects property and value pairs into a FileMobCondition of type All or Any. Building starts
 * with the static all or any methods, which seed the list with a first pair. append and the
 * subclass helpers add more pairs, and create wraps the list. The type parameter lets append
 * return the concrete builder, so subclass methods can still be chained.
 */
package net.lorrerel.JXDK.search;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.PropertyKey;

abstract class FileMobConditionBuilder<T extends FileMobConditionBuilder> {

    /**
     * Handed to each FileMobCondition that create returns, which keeps the list it receives.
     * Appending after create therefore also changes those conditions.
     */
    private final List<FileMobCondition.PropertyValuePair> list = new ArrayList<FileMobCondition.PropertyValuePair>(2);
    private final FileMobCondition.Type type;

    public static AllBuilder all( PropertyKey property, String value ) {
        return new AllBuilder(FileMobCondition.Type.All, property, value);
    }

    public static AnyBuilder any( PropertyKey property, String value ) {
        return new AnyBuilder(FileMobCondition.Type.Any, property, value);
    }

    /**
     * The first pair must have a non-empty value, while pairs added later through append may carry
     * null.
     */
    private FileMobConditionBuilder( FileMobCondition.Type type, PropertyKey property, String value ) {
        if( property == null ) {
            throw new NullPointerException("property");
        }
        if( value == null ) {
            throw new NullPointerException("value");
        }
        if( value.length() == 0 ) {
            throw new IllegalArgumentException("empty value");
        }
        list.add(new FileMobCondition.PropertyValuePair(property, value));
        this.type = type;
    }

    public T append( PropertyKey property, String value ) {
        if( property == null ) {
            throw new NullPointerException("property");
        }
        list.add(new FileMobCondition.PropertyValuePair(property, value));
        // This unchecked cast holds because each subclass passes itself as T.
        return (T)this;
    }

    public FileMobCondition create() {
        return new FileMobCondition(type, list);
    }

    public static class AllBuilder extends FileMobConditionBuilder<AllBuilder> {

        private AllBuilder( FileMobCondition.Type type, PropertyKey property, String value ) {
            super(type, property, value);
        }

        /**
         * Adds a pair with a null value. isSet in AnyBuilder does the same.
         */
        public AllBuilder isNotSet( PropertyKey property ) {
            return append(property, null);
        }
    }

    public static class AnyBuilder extends FileMobConditionBuilder<AnyBuilder> {

        private AnyBuilder( FileMobCondition.Type type, PropertyKey property, String value ) {
            super(type, property, value);
        }

        public AnyBuilder isSet( PropertyKey property ) {
            return append(property, null);
        }
    }
}
