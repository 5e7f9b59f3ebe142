/*
 * A checked exception reporting that a SearchComponent failed validation. It carries the failing
 * component, which must not be null, plus an optional feedback type and a Swing component to aim
 * the feedback at.
 */
package net.lorrerel.GUI.search.component;

import java.awt.Component;

public class SearchValidateException extends Exception {
    public static enum FeedbackType {
        OPTIONAL,
        IMMEDIATE
    }

    private final SearchComponent component;
    private final Component feedbackTargetComponent;
    private final FeedbackType feedbackType;

    public SearchValidateException(final SearchComponent component, final String msg) {
        // Leaves the feedback type and target null, so the getters may return null.
        this(component, msg, null, null);
    }

    public SearchValidateException(final SearchComponent component, final String msg,
                                   FeedbackType feedbackType,
                                   final Component feedbackTargetComponent) {
        super(msg);
        if (component == null) {
            throw new NullPointerException("component");
        }

        this.component = component;
        this.feedbackType = feedbackType;
        this.feedbackTargetComponent = feedbackTargetComponent;
    }

    public SearchComponent getComponent() {
        return component;
    }

    public FeedbackType getFeedbackType() {
        return feedbackType;
    }

    public Component getFeedbackTargetComponent() {
        return feedbackTargetComponent;
    }
}
