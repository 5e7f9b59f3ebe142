/*
 * Holds the outcome of an MDK command as a success flag, a message and an error code. Every
 * success is the one shared instance with code 0, while each failure is a new object.
 * MDKRequest.reply writes these values into the status fields of the reply body.
 */
package net.lorrerel.console.mdk.requests;

import net.lorrerel.common.ToStringHelper;

public class MDKCommandResult {
   /**
    * Every success() call returns this instance, so success results are equal both by value and by
    * identity.
    */
   private static final MDKCommandResult SUCCESS =
         new MDKCommandResult(true, "operation succeeded", 0);

   private boolean successful;
   private String message;
   private int errorCode;

   /**
    * The constructor is private, so results come only from success() or failure(). Rejecting a
    * null message here lets equals and hashCode call it without a check.
    */
   private MDKCommandResult(final boolean successful, final String message, final int errorCode) {
      if (message == null) throw new NullPointerException("message");

      this.successful = successful;
      this.message = message;
      this.errorCode = errorCode;
   }

   public static MDKCommandResult failure(final String message, final int errorCode) {
      return new MDKCommandResult(false, message, errorCode);
   }

   public static MDKCommandResult success() {
      return SUCCESS;
   }

   public boolean failed() {
      return !this.successful;
   }

   public String getMessage() {
      return message;
   }

   public int getErrorCode() {
      return errorCode;
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o)
         return true;
      if (o == null || getClass() != o.getClass())
         return false;

      final MDKCommandResult that = (MDKCommandResult) o;

      return errorCode == that.errorCode &&
            successful == that.successful &&
            message.equals(that.message);

   }

   @Override
   public int hashCode() {
      int result = (successful ? 1 : 0);
      result = 31 * result + message.hashCode();
      result = 31 * result + errorCode;
      return result;
   }

   @Override
   public String toString() {
      return new ToStringHelper(this)
            .appendProperties(this)
            .toString();
   }
}
