/*
 * Lists one visit method per kind of search model element. Each element's accept calls its
 * matching method here, so one visitor can perform one operation across the model and return a
 * result of type T. Adding an element kind means adding a method that every implementation must
 * then supply.
 */
package net.lorrerel.GUI.search.model;

/**
 * Allows for arbitrary operations on the search model.
 */
public interface SearchModelElementVisitor<T> {

  /**
   * The accept of SearchModel and SearchModelGroup call only this method and its group
   * counterpart; visiting their child elements is left to the visitor.
   */
  public T visitSearchModel(SearchModel model);

  public T visitSearchModelGroup(SearchModelGroup group);

  public T visitSearchModelCondition(SearchModelCondition condition);

  public T visitDateTimeSearchModelCondition(DateTimeSearchModelCondition condition);

  public T visitTimeCodeSearchModelCondition(TimeCodeSearchModelCondition condition);

  public T visitMultiSearchModelCondition(MultiSearchModelCondition condition);

  public T visitListPropertySearchCondition(ListPropertySearchCondition condition);

  public T visitAnonymousPropertySearchCondition(AnonymousPropertySearchCondition condition);

  public T visitChildrenSearchCondition(ChildrenSearchCondition condition);

  public T visitDRMSearchCondition(DRMSearchCondition condition);

  public T visitMimeTypeSearchCondition(MimeTypeSearchCondition condition);

  public T visitIsStreamableMediaCondition(IsStreamableMediaCondition condition);

  public T visitMediaWorkspaceCondition(MediaWorkspaceCondition condition);

  public T visitMediaUserCondition(MediaUserCondition condition);

  public T visitReservationSearchCondition(ReservationSearchCondition condition);

  public T visitPhoneticSearchCondition(PhoneticSearchCondition phoneticSearchCondition);

}
