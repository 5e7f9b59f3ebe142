package net.lorrerel.GUI.search.model;

import java.io.Serializable;

/**
 * Convenience base class for implementors of the
 * {@link SearchModelElementVisitor} interface. Containers visit their
 * elements, {@link #visitSearchModelCondition} delegates to
 * {@link #translateSearchCondition}, and all other visit methods merely
 * return the nested command.
 *
 * @param <AbstractCommand> command class which is produced by subclasses which
 *     implement {@link #translateSearchCondition}.
 */
public abstract class ToCommandElementVisitor<AbstractCommand>
        implements SearchModelElementVisitor<AbstractCommand> {

    /**
     * Shared by every visit method; subclasses add to this one command as the tree is walked, and
     * each visit returns it.
     */
    protected final AbstractCommand command;

    public ToCommandElementVisitor(final AbstractCommand aCommand) {
        // Rejecting null here lets every visit method return command without its own check.
        if (aCommand == null) {
            throw new NullPointerException("command");
        }
      
        command = aCommand;
    }

    /**
     * Condition types without a specific translation add nothing to the command; subclasses
     * override the ones they support.
     */
    public AbstractCommand visitMimeTypeSearchCondition(
        final MimeTypeSearchCondition mimeTypeSearchCondition) {
        return command;
    }

    public AbstractCommand visitReservationSearchCondition(
        final ReservationSearchCondition reservationSearchCondition) {
        return command;
    }

    public AbstractCommand visitAnonymousPropertySearchCondition(
            final AnonymousPropertySearchCondition anonymousPropertySearchCondition) {
        return command;
    }

    public AbstractCommand visitChildrenSearchCondition(
        final ChildrenSearchCondition aChildrenSearchCondition) {
        return command;
    }

    public AbstractCommand visitDRMSearchCondition(
            final DRMSearchCondition someDRMSearchCondition) {
        return command;
    }

    public AbstractCommand visitListPropertySearchCondition(
            final ListPropertySearchCondition listPropertySearchCondition) {
        return command;
    }

    public AbstractCommand visitMultiSearchModelCondition(
            final MultiSearchModelCondition aMultiSearchModelCondition) {
        return command;
    }

    public AbstractCommand visitTimeCodeSearchModelCondition(
            final TimeCodeSearchModelCondition aTimeCodeSearchModelCondition) {
        return command;
    }

    public AbstractCommand visitSearchModelGroup(
            final SearchModelGroup searchModelGroup) {
        return visitSearchContainer(searchModelGroup);
    }

    public AbstractCommand visitSearchModel(final SearchModel searchModel) {
        return visitSearchContainer(searchModel);
    }

    /**
     * visitSearchModelCondition normally invokes
     * {@link #translateSearchCondition}<br>
     * It is possible for subclasses to override visitSearchModelCondition in
     * order to not invoke translateSearchCondition.
     */
    public AbstractCommand visitSearchModelCondition(
            final SearchModelCondition searchModelCondition) {
        // Only the property name, operator and argument reach translateSearchCondition, so
        // subclasses needing other fields of the condition must override this method instead.
        return translateSearchCondition(searchModelCondition.getPropertyName(), 
                                        searchModelCondition.getOperator(),
                                        searchModelCondition.getArgument());
    }

    /**
     * This method is called by only one of the visit* methods of this class,
     * namely {@link #visitSearchModelCondition}.<br>
     * @param aPropertyName       the name of the {@link net.lorrerel.JXDK.PropertyKey}
     * @param anOperator    the condition's
     *     {@link ConditionOperator}
     * @param anArgument    the value which is the
     *     other part of the condition
     */
    public AbstractCommand translateSearchCondition(
            final String aPropertyName, final ConditionOperator anOperator,
            final Serializable anArgument) {
        // The default translation leaves the command unchanged.
        return command;
    }

    private AbstractCommand visitSearchContainer(
            final AbstractSearchModelContainer searchModelGroup) {
        // Elements are visited in list order and each result is discarded, because all of them
        // mutate the same command; nested groups recurse through visitSearchModelGroup.
        for (SearchModelElement element : searchModelGroup.getElements()) {
            element.accept(this);
        }
        return command;
    }

    public AbstractCommand visitDateTimeSearchModelCondition(
        final DateTimeSearchModelCondition dateTimeSearchModelCondition) {
         return command;
    }

    public AbstractCommand visitIsStreamableMediaCondition(
         final IsStreamableMediaCondition isStreamableMediaCondition) {
        return command;
    }

    public AbstractCommand visitMediaWorkspaceCondition(
         final MediaWorkspaceCondition mediaWorkspaceCondition) {
        return command;
    }

    public AbstractCommand visitPhoneticSearchCondition(
        final PhoneticSearchCondition phoneticSearchCondition) {
        return command;
    }
}
