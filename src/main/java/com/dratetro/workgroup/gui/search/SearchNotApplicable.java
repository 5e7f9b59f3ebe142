package com.dratetro.workgroup.gui.search;

/**
 * Applied whenever SearchView is not applicable for presenting
 * a certain search model.
 * 
 */
public class SearchNotApplicable extends RuntimeException {

   /**
    * Unchecked exception, so callers need not declare it.
    */
   public SearchNotApplicable() {
      super();
   }
   
   public SearchNotApplicable(String msg) {
      super(msg);
   }
   
   public SearchNotApplicable(String msg, Throwable cause) {
      super(msg, cause);
   }
   
   public SearchNotApplicable(Throwable cause) {
       super(cause);
  }

}
