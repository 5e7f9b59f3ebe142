package net.lorrerel.platform;

import java.io.File;
import java.io.IOException;

import net.lorrerel.common.CommonsLocalization;

/** <P>Thrown to indicate that the native OS doesn't have any program
 *  associated with this file extension, so it can't be opened by the OS.</P>
 *
 * @see PlatformFile
 */

public class NoAssociationException
extends IOException
{

   private static final long serialVersionUID = 332037854559287404L;

   public NoAssociationException(String s) {
      super(s);
   }

   @Override
   public String getLocalizedMessage() {
      // The constructor message is taken as a path. The localized text shows only its last name
      // component, while getMessage quotes the full string.
      File file = new File(super.getMessage());
      return CommonsLocalization.getInstance().formatMessage("net.lorrerel.platform.NoAssociationException.message", file.getName());
   }

   @Override
   public String getMessage() {
      return "No application is associated with '" + super.getMessage() + "'.";
   }
}
