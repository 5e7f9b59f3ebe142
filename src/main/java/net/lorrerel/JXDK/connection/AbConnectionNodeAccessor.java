/*
 * Hands out one shared AbConnectionNodeAccessor, created when the class loads.
 */
package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.NodeAccessor;

class AbConnectionNodeAccessor extends NodeAccessor {
   private static final NodeAccessor INSTANCE =
      new AbConnectionNodeAccessor();

   public static NodeAccessor getInstance() {
      return INSTANCE;
   }
}
