package net.lorrerel.JXDK.connection;

/**
 * Represents an unspecified handle type.
 */
public abstract class AbHandle implements Handle {
   public static final AbHandle ROOT_HANDLE = new PlainHandle(1L);

   /**
    * Creates an appropriate handle instance for the
    * specified handle string.
    */
   public static Handle valueOf(String handle) {
      if(handle == null)
         throw new NullPointerException("handle");

      // Both zero forms map to the shared invalid handle before any type test.
      if(handle.equals("0") || handle.equals("h0"))
         return INVALID_HANDLE;

      // Types are tried in this order and the first match wins. An empty string matches none and
      // is rejected.
      if(handle.length() > 0) {
         if(VersionHandle.isOfType(handle))
            return new VersionHandle(handle);
         if(MessageHandle.isOfType(handle))
            return new MessageHandle(handle);
         if(LabelHandle.isOfType(handle))
            return new LabelHandle(handle);
         if(PlainHandle.isOfType(handle))
            return new PlainHandle(handle);
         if(ReferencedAssetHandle.isOfType(handle))
            return new ReferencedAssetHandle(handle);
      }
      throw new IllegalArgumentException(
         "Invalid handle string: '" + handle + "'");
   }

   /**
    * Parses string representation of handle value.
    */
   long parseHandle(String handleString, char prefix) {
      // An empty string throws StringIndexOutOfBoundsException here.
      if(handleString.charAt(0) != prefix)
         throw new IllegalArgumentException("Invalid handle prefix: " + handleString);

      // The rest must be a decimal long, for example "x42" with prefix 'x' gives 42; anything else
      // throws NumberFormatException.
      return Long.parseLong(handleString.substring(1));
   }

   /**
    * Formats handle value into a string represenation.
    */
   String formatHandle(char prefix, long handle) {
      return new StringBuffer().append(prefix).append(handle).toString();
   }

   /**
    * @return 32 bit hash for the given 64 bit value.
    */
   static int longHashCode(long l) {
      // Folds the high 32 bits into the low ones by XOR, for example 0x100000001 gives 0.
      return (int)(l ^ (l >>> 32));
   }
}
