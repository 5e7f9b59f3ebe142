package net.lorrerel.console.mdk;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.console.mdk.requests.MDKRequest;

/**
 * This class contains the functionality for proper MDK request logging.
 * This makes it easier for the client to read the logs.
 * For this class to work you need to activate the logger
 * net.lorrerel.console.mdk.requests with a log level greater
 * than FINE to get any results.
 */
public class MDKLogger
{
  /**
   * Named after MDKRequest, so the logger level is set on that class's logger name.
   */
  private static final Logger LOG = Logger.getLogger(MDKRequest.class.getName());
  
  /**
   * Read once and cached; changes to the logger level later are not seen.
   */
  private static Level MDK_LEVEL = null;

  /**
   * Logs an in request
   * @param mdkRequest
   */
  public static void logInRequest(MDKRequest mdkRequest)
  {
    // When FINER is enabled, these short FINE lines are skipped in favour of the detailed call
    // logs.
    if (!getMdkLevel().equals(Level.FINER))
    {
      LOG.log(Level.FINE, "MDK >> {0}", mdkRequest);
    }
  }

  /**
   * Logs an out request
   * @param mdkRequest
   */
  public static void logOutRequest(MDKRequest mdkRequest)
  {
    if (!getMdkLevel().equals(Level.FINER))
    {
      LOG.log(Level.FINE, "MDK << {0}", mdkRequest);
    }
  }

  /**
   * Logs a constructor call like <code>new ClassName(Param1, Param2);</code>
   * @param className name of the class
   * @param paramTypes classes of the parameters
   * @param objectIDs IDs in case of a JXDK object
   * @param args the parameter values (corresponding array)
   */
  public static void logConstructorCall(String className, Class[] paramTypes, Long[] objectIDs, Object[] args)
  {
    // Detailed call logs run only when the cached level is exactly FINER; FINEST is cached as FINER
    // too.
    if (!getMdkLevel().equals(Level.FINER)) return;

    StringBuffer logMessage = new StringBuffer(500);

    logMessage.append("new ");
    logMessage.append(className);
    logMessage.append('(');

    int count = paramTypes.length;
    int i;

    // All parameters but the last get a trailing comma; with 3 params, i ends at 2 and the last is
    // added below.
    for (i = 0; i<count-1; i++)
    {
      addParam(logMessage, paramTypes[i], args[i], objectIDs[i]);
      logMessage.append(", ");
    }
    // With no parameters, i is 0 and nothing is added, giving "new X();".
    if (count > 0)
      addParam(logMessage, paramTypes[i], args[i], objectIDs[i]);
    logMessage.append(");");

    LOG.log(Level.FINER, "MDK => {0}", logMessage.toString());
  }

  /**
   * Logs an instanceof call in the form of <code>objectID instanceof className;</code>
   * @param className name of the class
   * @param objectID ID of the object
   * @param object instance of the JXDK object
   */
  public static void logInstanceof(String className, Long objectID, Object object)
  {
    if (!getMdkLevel().equals(Level.FINER)) return;

    StringBuffer logMessage = new StringBuffer(500);

    // The object must not be null; getClass() would throw.
    addParam(logMessage, object.getClass(), object, objectID);
    logMessage.append(" instanceof ");
    logMessage.append(className);
    logMessage.append(';');

    LOG.log(Level.FINER, "MDK => {0}", logMessage.toString());
  }

  /**
   * Logs a static method call in the form of <code>className.methodName(Param1, Param2);</code>
   * @param className name of the class
   * @param methodName name of the method
   * @param paramTypes classes of the parameters
   * @param objectIDs optional IDs in case of JXDK objects
   * @param args the parameter values (corresponding array)
   */
  public static void logStaticMethodCall(String className, String methodName, Class[] paramTypes, Long[] objectIDs, Object[] args)
  {
    if (!getMdkLevel().equals(Level.FINER)) return;

    StringBuffer logMessage = new StringBuffer(500);

    logMessage.append(className);
    logMessage.append('.');
    logMessage.append(methodName);
    logMessage.append('(');

    int count = paramTypes.length;
    int i;

    for (i = 0; i<count-1; i++)
    {
      addParam(logMessage, paramTypes[i], args[i], objectIDs[i]);
      logMessage.append(", ");
    }
    if (count > 0)
      addParam(logMessage, paramTypes[i], args[i], objectIDs[i]);
    logMessage.append(");");

    LOG.log(Level.FINER, "MDK => {0}", logMessage.toString());
  }

  /**
   * Logs a method call in the form of <code>className<id>.methodName(Param1, Param2);</code>
   * @param objectID ID of the object
   * @param object instance of the JXDK object
   * @param methodName name of the method
   * @param paramTypes classes of the parameters
   * @param objectIDs optional IDs in case of JXDK objects
   * @param args the parameter values (corresponding array)
   */
  public static void logMethodCall(Long objectID, Object object, String methodName, Class[] paramTypes, Long[] objectIDs, Object[] args)
  {
    if (!getMdkLevel().equals(Level.FINER)) return;

    StringBuffer logMessage = new StringBuffer(500);

    logMessage.append(object.getClass().getName());
    logMessage.append('<');
    logMessage.append(objectID);
    logMessage.append('>');
    logMessage.append('.');
    logMessage.append(methodName);
    logMessage.append('(');

    int count = paramTypes.length;
    int i;

    for (i = 0; i<count-1; i++)
    {
      addParam(logMessage, paramTypes[i], args[i], objectIDs[i]);
      logMessage.append(", ");
    }
    if (count > 0)
      addParam(logMessage, paramTypes[i], args[i], objectIDs[i]);
    logMessage.append(");");

    LOG.log(Level.FINER, "MDK => {0}", logMessage.toString());
  }

  /**
   * Logs a static field getter in the form of <code>className.fieldName;</code>
   * @param className name of the class
   * @param fieldName name of the field
   */
  public static void logStaticFieldGetter(String className, String fieldName)
  {
    if (!getMdkLevel().equals(Level.FINER)) return;

    StringBuffer logMessage = new StringBuffer(500);

    logMessage.append(className);
    logMessage.append('.');
    logMessage.append(fieldName);
    logMessage.append(';');

    LOG.log(Level.FINER, "MDK => {0}", logMessage.toString());
  }

  /**
   * Logs a field getter in the form of <code>className<id>.fieldName;</code>
   * @param objectID ID of the object
   * @param object instance of the JXDK object
   * @param fieldName name of the field
   */
  public static void logFieldGetter(Long objectID, Object object, String fieldName)
  {
    if (!getMdkLevel().equals(Level.FINER)) return;

    StringBuffer logMessage = new StringBuffer(500);

    logMessage.append(object.getClass().getName());
    logMessage.append('<');
    logMessage.append(objectID);
    logMessage.append('>');
    logMessage.append('.');
    logMessage.append(fieldName);
    logMessage.append(';');

    LOG.log(Level.FINER, "MDK => {0}", logMessage.toString());
  }

  /**
   * Logs a static field setter in the form of <code>className.fieldName = value;</code>
   * @param className name of the class
   * @param fieldName name of the field
   * @param type class of the new value
   * @param argID optional ID in case of a JXDK object
   * @param arg new value for the field
   */
  public static void logStaticFieldSetter(String className, String fieldName, Class type, Long argID, Object arg)
  {
    if (!getMdkLevel().equals(Level.FINER)) return;

    StringBuffer logMessage = new StringBuffer(500);

    logMessage.append(className);
    logMessage.append('.');
    logMessage.append(fieldName);
    logMessage.append(" = ");
    addParam(logMessage, type, arg, argID);
    logMessage.append(';');

    LOG.log(Level.FINER, "MDK => {0}", logMessage.toString());
  }

  /**
   * Logs a field setter in the form of <code>className<id>.fieldName = value;</code>
   * @param objectID ID of the object
   * @param object instance of the JXDK object
   * @param fieldName name of the field
   * @param type class of the new value
   * @param argID optional ID in case of a JXDK object
   * @param arg new value for the field
   */
  public static void logFieldSetter(Long objectID, Object object, String fieldName, Class type, Long argID, Object arg)
  {
    if (!getMdkLevel().equals(Level.FINER)) return;

    StringBuffer logMessage = new StringBuffer(500);

    logMessage.append(object.getClass().getName());
    logMessage.append('<');
    logMessage.append(objectID);
    logMessage.append('>');
    logMessage.append('.');
    logMessage.append(fieldName);
    logMessage.append(" = ");
    addParam(logMessage, type, arg, argID);
    logMessage.append(';');

    LOG.log(Level.FINER, "MDK => {0}", logMessage.toString());
  }

  /**
  * Logs the release of an object in the form of <code>release <id>;</code>
   * @param objectID ID of the object
   */
  public static void logReleaseObject(Long objectID)
  {
    if (!getMdkLevel().equals(Level.FINER)) return;

    StringBuffer logMessage = new StringBuffer(500);
    logMessage.append("release ");
    logMessage.append('<');
    logMessage.append(objectID);
    logMessage.append('>');
    logMessage.append(';');

    LOG.log(Level.FINER, "MDK => {0}", logMessage.toString());
  }

  /**
   * Logs a result coming back from an operation in the form of 
   * <code>type<id>\t{ value }</code> if the result is a JXDK object or
   * just the value if the result is a non-JXDK object or a primitive value.
   * @param type the type of the result 
   * @param argID ID of the object in case of JXDK object
   * @param arg the result itself
   */
  public static void logResult(Class type, Long argID, Object arg)
  {
    if (!getMdkLevel().equals(Level.FINER)) return;

    StringBuffer logMessage = new StringBuffer(500);
    // Passing true adds the object's value after its type and id for results.
    addParam(logMessage, type, arg, argID, true);
    
    LOG.log(Level.FINER, "MDK <= {0}", logMessage.toString());
  }

  /**
   * Adds a parameter to the logMessage buffer
   * @param buf buffer to append to
   * @param type type of the parameter
   * @param arg parameter itself
   * @param objectID optional ID in case of JXDK object
   */
  private static void addParam(StringBuffer buf, Class type, Object arg, Long objectID)
  {
    addParam(buf, type, arg, objectID, false);
  }

  /**
   * Adds a parameter to the logMessage buffer.
   * If the object is a JXDK object and the addValue parameter is set to true
   * the result would be in the form of <code>type<id>\t{ value }</code> otherwise
   * it would only be <code>type<id></code>
   * @param buf buffer to append to
   * @param type type of the parameter
   * @param arg parameter itself
   * @param objectID optional ID in case of JXDK object
   * @param addValue indicates if the value shall be added 
   */
  private static void addParam(StringBuffer buf, Class type, Object arg, Long objectID, boolean addValue)
  {
    if (arg == null)
    {
      // A null of type void is a method that returns nothing, shown as <void> rather than null.
      if (void.class.equals(type)) buf.append("<void>"); else buf.append("null");
    }
    else 
    if (String.class.equals(type))
    {
      buf.append('"');
      buf.append((String) arg);
      buf.append('"');
    }
    else
    if (objectID != null)
    {
      buf.append(type.getName());
      buf.append('<');
      buf.append(objectID);
      buf.append('>');

      // Objects with an id print type<id>; the value follows only when asked, as for results.
      if (addValue)
      {
        buf.append("\t{ ");
        buf.append(arg.toString());
        buf.append(" }");
      }
    }
    else
    {
      buf.append(arg.toString());
    }
  }

  /**
   * Gets the current logging level for the 
   * <code>net.lorrerel.console.mdk.requests</code> logger.
   * @return the level, determined once and cached afterwards
   */
  private static Level getMdkLevel()
  {
    // Lazily set without locking; threads racing here compute the same level.
    if (MDK_LEVEL == null)
    {
      if (LOG.isLoggable(Level.FINER)) MDK_LEVEL = Level.FINER;
      else MDK_LEVEL = Level.FINE;

    }
    return MDK_LEVEL;
  }
}
