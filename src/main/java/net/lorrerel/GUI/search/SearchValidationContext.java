package net.lorrerel.GUI.search;

import net.lorrerel.GUI.search.component.SearchValidateException;

/**
 * The SearchValidationContext collects all exceptions thrown by search components.
 *
 */
public interface SearchValidationContext {

    /**
     * Called to report a validation problem.
     * @param ex the exception reported.
     */
    public void addProblem(SearchValidateException ex);
}
