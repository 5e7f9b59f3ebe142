package net.lorrerel.JXDK;

/**
  * Thrown to indicate an error while trying to create or add a project.
  * This occurs when a project with the same name already exists.
  *
  */
public class ProjectAlreadyExistsException extends CommandFailedException {

  /**
   * params fill in the localized message, presumably the project name among them.
   */
  public ProjectAlreadyExistsException(Object[] params) {
    super(
        JXDKLocalization.getInstance(),
        "net.lorrerel.JXDK.ExceptionMessage.AddProjectFailed.ProjectAlreadyExists",
        params);
  }

}
