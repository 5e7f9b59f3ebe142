package net.lorrerel.JXDK.visitors;

/**
 * A node visitor whose visit methods leave a result behind for the caller to read.
 */
public class ResultNodeVisitor<T> extends DefaultNodeVisitor
{
  /**
   * The result is kept across visits until it is reset, so a visit that sets nothing leaves the
   * earlier result readable.
   */
  private T result;

  protected ResultNodeVisitor()
  {
  }

  /**
   * @return the result set by the last visit, or null if none was set
   */
  public T getResult()
  {
    return result;
  }

  protected void setResult(T result)
  {
    this.result = result;
  }

  /**
   * Drops the result of an earlier visit.
   */
  protected void resetResult()
  {
    result = null;
  }
}
