/*
 * Translates between public property keys and the Ab property keys their values are computed from,
 * and builds PropertyLists from maps of Ab values. Two static maps are filled once at class load:
 * mapping from a public key to its mapper, and reverseMapping from each Ab key to the same mapper.
 * Only one mapper is registered, deriving EFFECTIVE_PERMISSIONS from EFFECTIVE_ROLE. Keys without
 * a mapper pass through unchanged.
 */
package net.lorrerel.JXDK.connection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.authorization.AbPermissionsConverter;

public class AbMapper
{
   /**
    * Each mapper names one target key, the Ab keys it reads, and how to compute the target value
    * from a map of Ab values.
    */
   private interface PropertyMapper {
      PropertyKey getPropertyKey();
      Collection<PropertyKey> getAbPropertyKeys();
      Object toPropertyFromAbProperty(Map<PropertyKey, ?> abPropertyList);
   }

   private static final Map<PropertyKey, PropertyMapper> mapping =
      new HashMap<PropertyKey, PropertyMapper>();
   private static final Map<PropertyKey, PropertyMapper> reverseMapping =
      new HashMap<PropertyKey, PropertyMapper>();

   private static void addPropertyMapper(PropertyMapper mapper) {
      mapping.put(mapper.getPropertyKey(), mapper);
      for (PropertyKey abPropertyKey : mapper.getAbPropertyKeys())
         reverseMapping.put(abPropertyKey, mapper);
   }

   static {
      // Runs after both maps are initialised, since static initialisers run in textual order.
      addPropertyMapper(new EffectivePermissionsMapper());
   }

   private static class EffectivePermissionsMapper implements PropertyMapper {
      public PropertyKey getPropertyKey() {
         return PropertyKey.EFFECTIVE_PERMISSIONS;
      }
      public Collection<PropertyKey> getAbPropertyKeys() {
         return Collections.singleton(PropertyKey.EFFECTIVE_ROLE);
      }
      /**
       * A missing role yields null, so toPropertyList leaves EFFECTIVE_PERMISSIONS out; otherwise
       * the role's string form is parsed into permissions.
       */
      public Object toPropertyFromAbProperty(Map<PropertyKey, ?> values) {
         Object object = values.get(PropertyKey.EFFECTIVE_ROLE);
         if(object != null) {
            String roleString = object.toString();
            return AbPermissionsConverter.parsePermissions(roleString);
         }
         return null;
      }
   }

   /**
    * Add to the set of property keys like keys, but also the opposite side of a mapping
    * for property keys in keys for which there is a mapping
    */
   public static Collection<PropertyKey> getRelatedPropertyKeys(Collection<PropertyKey> keys)
   {
      // The result holds only counterpart keys of the inputs, not the inputs themselves; unmapped
      // keys add nothing. Example: {EFFECTIVE_PERMISSIONS} gives {EFFECTIVE_ROLE}, and
      // {EFFECTIVE_ROLE} gives {EFFECTIVE_PERMISSIONS}.
      Collection<PropertyKey> result = null;
      for (PropertyKey key : keys) {
         PropertyMapper mapper = mapping.get(key);
         if (mapper != null) {
            for (PropertyKey mappedKey : mapper.getAbPropertyKeys()) {
               result = add(result, mappedKey);
            }
         }
         else {
            PropertyMapper reverseMapper = reverseMapping.get(key);
            if (reverseMapper != null) {
               result = add(result, reverseMapper.getPropertyKey());
               mapper = mapping.get(reverseMapper.getPropertyKey());
               // Adds the mapper's other Ab keys, skipping the input key itself.
               for (PropertyKey mappedKey : mapper.getAbPropertyKeys()) {
                  if (!key.equals(mappedKey))
                     result = add(result, mappedKey);
               }
            }
         }
      }

      // With no related keys an immutable empty list is returned.
      if (result == null)
         result = Collections.emptyList();

      return result;
   }

   private static Collection<PropertyKey> add(Collection<PropertyKey> keys, PropertyKey key)
   {
      // Creates the set on first use; as a HashSet it drops duplicate keys.
      if (keys == null) {
         keys = new HashSet<PropertyKey>();
      }
      keys.add(key);
      return keys;
   }

   public static Collection<PropertyKey> toAbPropertyKey(PropertyKey key) {
      PropertyMapper mapper = mapping.get(key);
      if (mapper != null)
         return mapper.getAbPropertyKeys();
      else
         return Collections.singleton(key);
   }

   public static Collection<PropertyKey> toAbPropertyKey(Collection<PropertyKey> keys) {
      // Example: {EFFECTIVE_PERMISSIONS, X} becomes {EFFECTIVE_ROLE, X}.
      Collection<PropertyKey> result = new HashSet<PropertyKey>(keys.size());
      for (PropertyKey key : keys) {
         PropertyMapper mapper = mapping.get(key);
         if (mapper != null)
            result.addAll(mapper.getAbPropertyKeys());
         else
            result.add(key);
      }
      return result;
   }

   private static Object toMappedPropertyValue(PropertyKey mappedKey,
                                               Map<PropertyKey, ?> abPropertyList)
   {
      PropertyMapper mapper = mapping.get(mappedKey);
      return mapper == null
             ? abPropertyList.get(mappedKey)
             : mapper.toPropertyFromAbProperty(abPropertyList);
   }

   public static PropertyList toPropertyList(Collection<PropertyKey> propertyKeys,
                                             Map<PropertyKey, ?> abPropertyList) {
      // Keys whose value comes out null are skipped, so absent inputs produce no entry.
      PropertyList result = new PropertyList(abPropertyList.size(), AbTypeConverter.getInstance());
      for (PropertyKey key : propertyKeys) {
         Object value = toMappedPropertyValue(key, abPropertyList);
         if (value != null)
            result.put(key, value);
      }
      return result;
   }
}
