package net.lorrerel.JXDK.commands;

/**
 * Encapsulates server license data.
 *
 */
public class ServerLicense {

  /**
   * Plain license values set within the package; nothing checks the counts against each other.
   */
  private boolean evaluationLicense;
  private int lockedCount;
  private int usedCount;
  private int availableCount;
  private int timeLimit;
  private int daysRemaining;
  private String id;
  private String name;

  /**
   * Defaults mean not evaluation, no days remaining and no time limit (-1).
   */
  ServerLicense() {
    setEvaluationLicense(false);
    // Passing -1 stores 0, so the default for days remaining is 0, not -1.
    setDaysRemaining(-1);
    setTimeLimit(-1);
  }

  /*****************************************************************************
   * Initializers
   ****************************************************************************/
  void setEvaluationLicense(boolean evaluationLicense) {
    this.evaluationLicense = evaluationLicense;
  }

  void setDaysRemaining(int daysRemaining) {
    // Negative values are stored as 0
    if (daysRemaining < 0) {
      daysRemaining = 0;
    }
    this.daysRemaining = daysRemaining;
  }

  void setTimeLimit(int timeLimit) {
    // Stored as given; negatives are kept, unlike days remaining.
    this.timeLimit = timeLimit;
  }

  void setName(String name) {
    this.name = name;
  }

  void setId(String id) {
    this.id = id;
  }

  void setAvailableCount(int availableCount) {
    this.availableCount = availableCount;
  }

  void setUsedCount(int usedCount) {
    this.usedCount = usedCount;
  }

  void setLockedCount(int lockedCount) {
    this.lockedCount = lockedCount;
  }

  /*****************************************************************************
   * Accessors
   ****************************************************************************/

  /**
   * Returns true if this is a evaluation license, false otherwise.
   */
  public boolean isEvaluationLicense() {
    return this.evaluationLicense;
  }

  /**
   * Returns the number of days remaining on this license; never negative.
   */
  public int getDaysRemaining() {
    return this.daysRemaining;
  }

  /**
   * Returns the time limit of this license; -1 unless set.
   */
  public int getTimeLimit() {
    return this.timeLimit;
  }

  /**
   * Returns the name associated with this license, or <code>null</code> if
   * none was set.
   */
  public String getName() {
    return this.name;
  }

  /**
   * Returns the id associated with this license, or <code>null</code> if
   * none was set.
   */
  public String getId() {
    return this.id;
  }

  /**
   * Returns the number of available licenses.
   */
  public int getAvailableCount() {
    return this.availableCount;
  }

  /**
   * Returns the number of used licenses.
   */
  public int getUsedCount() {
    return this.usedCount;
  }

  /**
   * Returns the number of locked licenses.
   */
  public int getLockedCount() {
    return this.lockedCount;
  }
}
