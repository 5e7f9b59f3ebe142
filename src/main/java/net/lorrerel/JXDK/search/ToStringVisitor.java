/*
 * Renders a query condition tree as readable text by walking it as a visitor and appending each
 * node's text into one shared StringBuilder. Composite nodes such as AND, OR and NOT call accept
 * on their children with this same visitor, so the child's text lands in the buffer between the
 * parent's own tokens, and the values the child calls return are not needed. Nothing clears the
 * buffer, so using one visitor on two trees yields both texts joined end to end.
 */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;

class ToStringVisitor implements QueryNodeVisitor<StringBuilder> {

  /**
   * Shared output buffer that every visit method appends to and returns; passing in an existing
   * builder lets the query text follow the caller's own content.
   */
  private final StringBuilder buf;

  public ToStringVisitor() {
    this(new StringBuilder());
  }

  /**
   * Rejects null at construction so later appends cannot fail on a missing buffer.
   */
  public ToStringVisitor(StringBuilder buf) {
    if (buf == null) {
      throw new NullPointerException("buf");
    }
    this.buf = buf;
  }

  public StringBuilder visitFileMobCondition(FileMobCondition fileMobCondition) {
    return buf;
  }

  public StringBuilder streamableMedia(IsStreamableMediaCondition condition)
      throws CommandFailedException {

    return buf.append("isStreamble(")
      .append(condition.isStreamble()).append(")");
  }

  /**
   * Wraps the pair in parentheses so nesting stays unambiguous; for example, an AND whose right
   * side is an OR yields (a AND (b OR c)).
   */
  public StringBuilder visitAnd(AndCondition condition) throws CommandFailedException {
    buf.append("(");
    condition.getLeft().accept(this);
    buf.append(" AND ");
    condition.getRight().accept(this);
    buf.append(")");
    return buf;
  }

  public StringBuilder visitOr(OrCondition condition) throws CommandFailedException {
    buf.append("(");
    condition.getLeft().accept(this);
    buf.append(" OR ");
    condition.getRight().accept(this);
    buf.append(")");
    return buf;
  }

  /**
   * Adds no parentheses of its own; an AND or OR operand still arrives wrapped in its own
   * brackets, giving NOT (a OR b).
   */
  public StringBuilder visitNot(NotCondition condition) throws CommandFailedException {
    buf.append("NOT ");
    condition.getCondition().accept(this);
    return buf;
  }

  /**
   * The term is rendered through the visitor, so a property term contributes its property name;
   * the operator and value follow directly, with no spaces between them.
   */
  public StringBuilder visitBinaryRelation(BinaryRelationCondition binaryRelation)
      throws CommandFailedException {

    binaryRelation.getTerm().accept(this);
    buf.append(binaryRelation.getOperator());
    buf.append(binaryRelation.getValue());
    return buf;
  }

  /**
   * The types are appended through the set's own string form, so their order follows that set's
   * iteration order.
   */
  public StringBuilder visitType(TypeCondition typeCondition) {
    buf.append("TYPE(");
    buf.append(typeCondition.getTypes());
    buf.append(")");
    return buf;
  }

  /**
   * Writes the keys, a space, the operator, and then the value wrapped in single quotes.
   */
  public StringBuilder visitTextMatch(TextMatchCondition textMatchCondition) {
    buf.append(textMatchCondition.getKeys());
    buf.append(" ");
    buf.append(textMatchCondition.getOperator());
    buf.append(" '");
    buf.append(textMatchCondition.getValue());
    buf.append("'");
    return buf;
  }

  public StringBuilder visitHasDrm(HasDrmCondition hasDrmCondition) {
    buf.append("HAS_DRM()");
    return buf;
  }

  public StringBuilder visitReservation(ReservationCondition reservationCondition) {
    buf.append("RESERVED(");
    buf.append("by=");
    buf.append(reservationCondition.getUser());
    buf.append(", expires=");
    buf.append(reservationCondition.getExpirationTime());
    buf.append(", op=");
    buf.append(reservationCondition.getOperator());
    buf.append(")");
    return buf;
  }

  public StringBuilder visitTrashed(TrashedCondition trashedCondition) {
    buf.append("IS_TRASHED()");
    return buf;
  }

  public StringBuilder visitCategory(CategoryCondition categoryCondition) {
    buf.append("IN_CATEGORY(");
    buf.append(categoryCondition.getCategory());
    buf.append(")");
    return buf;
  }

  public StringBuilder visitCheckedOut(CheckedOutCondition checkedOutCondition) {
    buf.append("IS_CHECKED_OUT(");
    buf.append("by=");
    buf.append(checkedOutCondition.getUser());
    buf.append(", on=");
    buf.append(checkedOutCondition.getMachine());
    buf.append(")");
    return buf;
  }

  public StringBuilder visitIsSet(IsSetCondition isSetCondition) {
    buf.append("IS_SET(");
    buf.append(isSetCondition.getKey());
    buf.append(")");
    return buf;
  }

  /**
   * The node is appended through its string form; the RECURSIVE marker appears only when the
   * condition is recursive.
   */
  public StringBuilder visitContainment(ContainmentCondition containmentCondition)
      throws CommandFailedException {
    buf.append("CHILD_OF(");
    buf.append(containmentCondition.getNode());
    if (containmentCondition.isRecursive()) {
      buf.append(", RECURSIVE");
    }
    buf.append(")");
    return buf;
  }

  public StringBuilder visitSpecialContainment(SpecialContainmentCondition containmentCondition)
      throws CommandFailedException {
    buf.append("CHILD_OF_SPECIALTYPE(");
    buf.append(containmentCondition.getFolderType());
    if (containmentCondition.isRecursive()) {
      buf.append(", RECURSIVE");
    }
    buf.append(")");
    return buf;
  }

  public StringBuilder visitFrameLocator(FrameLocatorCondition frameLocatorCondition)
      throws CommandFailedException {
    buf.append("FRAME_LOCATOR_CONTAINS(");
    buf.append(frameLocatorCondition.getValue());
    buf.append(")");
    return buf;
  }

  public StringBuilder visitRestriction(RestrictionCondition restrictionCondition)
      throws CommandFailedException {
    buf.append("RESTRICTION_CONTAINS(");
    buf.append(restrictionCondition.getValue());
    buf.append(")");
    return buf;
  }

  public StringBuilder visitNone(NoneCondition noneCondition) {
    buf.append("NONE()");
    return buf;
  }

  public StringBuilder visitProperty(PropertyTerm property) {
    buf.append(property.getKey().getPropertyName());
    return buf;
  }

  /**
   * A null user is written as *, giving CheckOutTime(*).
   */
  public StringBuilder visitCheckOutTime(CheckOutTimeFunction checkOutTimeFunction) {
    buf.append("CheckOutTime(");
    if (checkOutTimeFunction.getUser() != null) {
      buf.append(checkOutTimeFunction.getUser());
    } else {
      buf.append("*");
    }
    buf.append(")");

    return buf;
  }

  /**
   * Writes the operator, then each optional setting only when it is specified or non-null, each
   * followed by a comma, and then the phrases separated by commas; with no options and phrases a
   * and b the text reads Phonetic(op,"phrase:a","phrase:b").
   */
  public StringBuilder visitPhonetic(PhoneticCondition phoneticCondition)
      throws CommandFailedException {
    buf.append("Phonetic(");
    buf.append(phoneticCondition.getOperator()).append(",");

    if (phoneticCondition.isRecallSpecified()) {
      buf.append("recall:").append(phoneticCondition.getRecall()).append(",");
    }
    if (phoneticCondition.getLanguage() != null) {
      buf.append("lang:").append(phoneticCondition.getLanguage()).append(",");
    }
    if (phoneticCondition.isWithinSpecified()) {
      buf.append("within:").append(phoneticCondition.getWithin()).append(",");
    }

    // Counts the phrases written so far, so that a separating comma goes before every phrase
    // except the first.
    int count = 0;
    for (PhoneticCondition.Phrase phrase : phoneticCondition.getPhrases()) {
      if (count > 0) {
        buf.append(",");
      }

      // A false positive rate takes precedence over a threshold: when both are specified, only fpr
      // is written.
      if (phrase.isFalsePositiveRateSpecified()) {
        buf.append("fpr:").append(phrase.getFalsePositiveRate()).append(",");
      } else if (phrase.isThresholdSpecified()) {
        buf.append("thr:").append(phrase.getThreshold()).append(",");
      }

      buf.append("\"phrase:").append(phrase.getText()).append('"');
      count++;
    }

    buf.append(")");
    return buf;
  }
}
