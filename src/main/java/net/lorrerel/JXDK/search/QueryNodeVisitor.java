/*
 * Declares one callback per kind of query node, each returning a result of type T. A node's accept
 * calls its matching callback, as PhoneticCondition and PropertyTerm do, so an implementation
 * turns a query tree into a result and decides itself whether and how to descend into child nodes.
 * All callbacks but visitNone may throw CommandFailedException, which accept passes on to the
 * caller.
 */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * Visitor for QueryNodes.
 * A QueryNode represents a general node of a tree-like query structure, consisting of
 * simple and compounded terms/conditions.
 * This QueryNodeVisitor provides an opportunity to "visit" such a structure,
 * to interpret the query ... an implementing class should do all this work.
 */
interface QueryNodeVisitor<T> {
    public T visitAnd(AndCondition and) throws CommandFailedException;

    public T visitOr(OrCondition or) throws CommandFailedException;

    public T visitNot(NotCondition not) throws CommandFailedException;



    public T visitBinaryRelation(BinaryRelationCondition binaryRelation) throws CommandFailedException;

    public T visitType(TypeCondition type) throws CommandFailedException;

    public T visitTextMatch(TextMatchCondition textMatch) throws CommandFailedException;

    public T visitHasDrm(HasDrmCondition hasDrmCondition) throws CommandFailedException;

    public T visitReservation(ReservationCondition reservationCondition) throws CommandFailedException;

    public T visitTrashed(TrashedCondition trashedCondition) throws CommandFailedException;

    public T visitCategory(CategoryCondition categoryCondition) throws CommandFailedException;

    public T visitCheckedOut(CheckedOutCondition checkedOutCondition) throws CommandFailedException;

    public T visitIsSet(IsSetCondition isSetCondition) throws CommandFailedException;

    public T visitProperty(PropertyTerm property) throws CommandFailedException;

    public T visitCheckOutTime(CheckOutTimeFunction checkOutTimeFunction) throws CommandFailedException;

    public T visitContainment(ContainmentCondition containmentCondition) throws CommandFailedException;

    public T visitSpecialContainment(SpecialContainmentCondition specialContainmentCondition) throws CommandFailedException;

    /**
     * This callback declares no CommandFailedException, so implementations of it cannot throw that
     * checked exception.
     */
    public T visitNone(NoneCondition noneCondition);

    public T visitFrameLocator(FrameLocatorCondition frameLocatorCondition) throws CommandFailedException;

    public T visitRestriction(RestrictionCondition restrictionCondition) throws CommandFailedException;

    /**
     * Handles IsStreamableMediaCondition nodes, under this name rather than with the visit prefix.
     */
    public T streamableMedia(IsStreamableMediaCondition isStreamableMediaCondition) throws CommandFailedException;

    public T visitFileMobCondition(FileMobCondition fileMobCondition) throws CommandFailedException;

    public T visitPhonetic(PhoneticCondition phoneticCondition) throws CommandFailedException;
}
