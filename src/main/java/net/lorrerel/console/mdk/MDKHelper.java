package net.lorrerel.console.mdk;

import java.awt.Dimension;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DefaultNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.ServerNodeFactory;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.collections.MonikerListNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.collections.NodeIterator;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.GetProxyImageCommand;
import net.lorrerel.JXDK.commands.GetProxyImageInfoCommand;
import net.lorrerel.JXDK.connection.ActivityInfo;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.InvalidSessionIdException;
import net.lorrerel.JXDK.events.UserEvent;
import net.lorrerel.JXDK.events.UserListener;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.FileUtilities;
import net.lorrerel.common.Instant;
import net.lorrerel.common.Log;
import net.lorrerel.common.PluginClassLoader;
import net.lorrerel.common.StreamUtilities;
import net.lorrerel.console.mdk.commands.MDKForeachNodeCollectionGetPropertiesCommand;
import net.lorrerel.console.mdk.exceptions.InvalidObjectIdException;
import net.lorrerel.console.mdk.hppObjects.MDKHPPLongArray;
import net.lorrerel.console.mdk.hppObjects.MDKHPPNodeCollectionGetNextPropertiesObject;
import net.lorrerel.console.mdk.hppObjects.MDKHPPNodeCollectionGetPropertiesObject;
import net.lorrerel.console.mdk.hppObjects.MDKHPPObjectInfoArray;
import net.lorrerel.console.mdk.hppObjects.MDKHPPVariantArrayObject;
import net.lorrerel.console.mdk.hppObjects.MDKHPPVariantObject;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * This class contains helper methods that are used by the MDK script object.
 */
public class MDKHelper
{
	private static final int MDK_PARAMETER_STRING 		= 0;
	private static final int MDK_PARAMETER_LONG 		= 1;
	private static final int MDK_PARAMETER_INTEGER 		= 2;
	private static final int MDK_PARAMETER_BOOLEAN 		= 3;
	private static final int MDK_PARAMETER_DATE 		= 4;
	private static final int MDK_PARAMETER_PLATFORMFILE = 5;

	/**
	 * Holds null if the static initializer failed; invokeCommandSetStringMethod then fails with a
	 * NullPointerException on the first lookup.
	 */
	private static Class[] CONVERTED_FROM_STRING_CLASSES;

	static
	{
		try
		{
			// The order here must match the MDK_PARAMETER_* constants, because
			// invokeCommandSetStringMethod uses the same index for both.
			CONVERTED_FROM_STRING_CLASSES = new Class[]
				{
					Class.forName("java.lang.String"), // "MDK_PARAMETER_STRING"
					Class.forName("java.lang.Long"), // "MDK_PARAMETER_LONG"
					Class.forName("java.lang.Integer"), // "MDK_PARAMETER_INTEGER"
					Class.forName("java.lang.Boolean"), // "MDK_PARAMETER_BOOLEAN"
					Class.forName("java.util.Date"), // "MDK_PARAMETER_DATE"
					Class.forName("net.lorrerel.platform.PlatformFile", true, MDKHelper.class.getClassLoader()) // "MDK_PARAMETER_PLATFORMFILE"
				};

		}
		catch (ClassNotFoundException ex)
		{
			Log.writeError("MDKHelper initialization failed:");
			Log.write(ex);
			
			CONVERTED_FROM_STRING_CLASSES = null;
		}
	}

	/**
	 * Returns the size of the local file associated with the given file node.
	 * The file node doesn't have to be downloaded yet. If the file isn't local the file 
	 * size is 0.
	 * @param fileNode the file, which must be a VersionControlFileNode
	 * @return  the size of the local file in bytes, 0 if the file doesn't exist locally
	 */
	public static long getLocalFileSize(VersionControlFileNode fileNode) throws CommandFailedException
	{
		// Unlike existsLocalCopy, a PropertyNotSetException from getLocalFile passes through to
		// the caller.
		PlatformFile localFile = fileNode.getLocalFile();
		if (localFile.exists())
		{
			try
			{
				// The length metadata is taken to be a Long; a read error is logged and reported
				// as size 0.
				return localFile.getMetaData(PlatformFile.MetaDataKey.LENGTH);
			}
			catch (IOException ex)
			{
				Log.write(ex);
			}
		}
		return 0l;
	}

	/**
	 * To check the existence of a local file / folder corresponding to a VC node
	 * @param node must be a VC file or folder
	 * @return true if a local copy of the node exists, false otherwise
	 */
	public static boolean existsLocalCopy(DbNode node) throws CommandFailedException
	{
		if (node instanceof VersionControlFileNode)
		{
			VersionControlFileNode fileNode = (VersionControlFileNode) node;
			PlatformFile localFile;
			try
			{
				localFile = fileNode.getLocalFile();
			}
			catch (PropertyNotSetException ex)
			{
				// A node with no local file property counts as having no local copy.
				return false;
			}
			return localFile.exists();
		}
		else if (node instanceof VersionControlFolderNode)
		{
			VersionControlFolderNode folderNode = (VersionControlFolderNode) node;
			PlatformFile localFolder;
			try
			{
				localFolder = folderNode.getLocalFile();
			}
			catch (PropertyNotSetException ex)
			{
				return false;
			}
			return localFolder.exists();
		}
		else
		{
			return false;
		}
	}

	public static Object toObject(String s)
	{
		return s;
	}

	public static boolean toBool(Object obj) 
		throws ClassCastException
	{
		return (Boolean)obj;
	}

	public static long toLong(Object obj) 
		throws ClassCastException
	{
		return (Long)obj;
	}

	public static int toInt(Object obj)
		throws ClassCastException
	{
		return (Integer)obj;
	}

	public static long getTime(Object obj)
	{
		Date  dateObj = (Date)obj;
		return dateObj.getTime();
	}

	/**
	 * To implicitely confirm the deletion or destruction.
	 * It is intended for use in combination with the commands Delete and Destroy.
	 * <BR><B>Note that a query to an awc-user will not be answered
	 * with this implementation.</B>
	 */
	protected static class DeleteDestroyUserListener implements UserListener 
	{		
		public DeleteDestroyUserListener() 
		{		
		}

		/**
		 * @returns 0 for Delete.Warning and Destroy.Warning or
		 *			the suggested default option for other questions.
		 */
		public int notifyUser(UserEvent e) throws OperationVetoException 
		{
			// Compares references, not contents, so only the same interned String instances match;
			// any other question gets its suggested default option.
			if (e.getID() != "Delete.Warning" && e.getID() != "Destroy.Warning")
			{
				return e.getDefOption();
			}
			else
			{
			   // Option 0 is returned as the confirmation for the two warnings.
			   return 0;
		    }
	    }
    }       
  
	/**
	 * To implicitely confirm the deletion or destruction.
	 * It is intended for use in combination with the commands Delete and Destroy.
	 * <BR><B>Note that a query to the user will not be answered
	 * with this implementation.</B>
	 */
	public static UserListener getDeleteDestroyUserListener() 
	{
		return new DeleteDestroyUserListener();
	}

	/**
	 * This method extracts the data of a streamed property and writes them to a local file.
	 * @param nodeObject 	the node whose streamed property data are extracted
	 * @param sPropName 	the name of the streamed property to be extracted
	 * @param sFileName 	the name of the file to where the streamed property data are written
	 *						(The file will be created from the scratch).
	 * @return true iff the property data have been found and successfully written to the file. 
	 * 			Returns false iff the node doesn't have the corresponding property or this
	 * 			property is not set. 
	 */
	public static boolean getStreamedPropertyToFile(DbNode nodeObject, String sPropName, String sFileName)
			throws CommandFailedException, IOException
	{
		try {
			PropertyKey theprop = PropertyKey.get(sPropName);
		
			InputStream ioInputStream = nodeObject.properties().getInputStream(theprop);
			try {
				FileOutputStream ioFileOutputStream = new FileOutputStream(sFileName);
				// The output stream is not closed if transfer throws; only the input stream is
				// always closed by the finally block.
				StreamUtilities.transfer(ioInputStream, ioFileOutputStream);
				ioFileOutputStream.close();		
				return true;
			} finally {
				ioInputStream.close();
			} 
		} catch (PropertyNotSetException ex) {
			Log.writeDebug(DebugUtilities.getStackTrace(ex));
			return false;
		}
	}

	/**
	 * Sets the data of a streamed property from the data of a local file.
	 * @param nodeObject 	the node whose streamed property is set
	 * @param sPropName 	the name of the streamed property to be changed
	 * @param sFileName 	the name of the file where the property data come from
	 */
	 public static void setStreamedPropertyFromFile(DbNode nodeObject, String sPropName, String sFileName)
	 		throws CommandFailedException, IOException
	{
		// The property output stream is opened before the file, and it is closed last by the outer
		// finally even when the file cannot be opened.
		OutputStream ioOutputStream = nodeObject.properties().getOutputStream(PropertyKey.get(sPropName));
		try {
			FileInputStream ioFileInputStream = new FileInputStream(sFileName);
			try {
				StreamUtilities.transfer(ioFileInputStream, ioOutputStream);
			} finally {
				ioFileInputStream.close();
			}
		} finally {
			ioOutputStream.close();
		}		
	}

	/**
	 * Returns the stack trace of the given exception
	 * @see net.lorrerel.common.DebugUtilities#getStackTrace
	 */
	public static String getStackTrace(Throwable exception)
	{
		return DebugUtilities.getStackTrace(exception);
	}

	/**
	 * Returns an URL for the preview image of a node.
	 * @param 	responseHandler the response handler
	 * @param 	node the node
	 * @param 	width the width of the preview image
	 * @param 	height the height of the preview image
	 * @return 	The URL for the preview image.
	 */
	public static String getPreviewURL(ResponseHandler responseHandler, 
									   Node node, 
									   int width, 
									   int height) 
		throws OperationVetoException, CommandFailedException, MalformedURLException
	{
		GetProxyImageInfoCommand getProxyImageInfo = GetProxyImageInfoCommand.create();
		Map mapInfo = getProxyImageInfo.executeGetInfo(responseHandler, node);
  
		// Get the base URL.
		URL baseURL = (URL)mapInfo.get("URL");
  
		// Create the GetProxyImage command and set its attributes.
		GetProxyImageCommand getProxyImage = GetProxyImageCommand.create();
		Dimension dim = new Dimension(width, height);
		getProxyImage.setDimension(dim);
  
		// Create the preview URL snd set the expression in the return variable
		String sPreviewURL = getProxyImage.toProxyURL(node, baseURL).toString();
		return sPreviewURL;
  }

  /**
   * Invalidates the Children-object that provides access to the nodes in the node structure.
   * This method allows us to re-fetch the Children-object which can provide other information that was present in the original one.
   * The Children-object associated with the given node will be tried to flush. If this fails (has not been created) nothing
   * happens at all, which is also reasonable.
   * The given node may be null, in that case nothing happens too.
   * @param n the node whose children are flushed, may be null
   */
	public static void flushChildrenFromStructureCache(Node n)
	{
		if (n == null)
			return;
		Children ch = n.children();
		// A node without children, or whose Children do not support flushing, is left as it is.
		if (ch != null)
		{
			try
			{
				ch.flush();
			}
			catch (UnsupportedOperationException ex)
			{
			}
		}
	}

	/**
	* Releases the given objects on the server. Mostly used for implementing the destructor.
	* @param MDKHPPObjectInfoArray objectInfoArray 
	* @return int the number of objects that were eventually released
	* @throws CommandFailedException
	*/
	public static int bulkRelease(MDKHPPObjectInfoArray objectInfoArray) 
		throws CommandFailedException
	{
		List objectInfos = objectInfoArray.getArray();
  
		Enumeration enumObjectInfos = Collections.enumeration(objectInfos);

		int objectsReleased = 0;

		while(enumObjectInfos.hasMoreElements())
		{

			MDKHPPObjectInfoArray.ObjectInfo objectInfo = 
				(MDKHPPObjectInfoArray.ObjectInfo)enumObjectInfos.nextElement();

			int sessionID = objectInfo.getSessionID();
			long projectID = objectInfo.getProjectID();
			long objectID = objectInfo.getObjectID();

			try
			{
				// A missing session throws InvalidSessionIdException, which is ignored, so that
				// object still counts as released.
				MDKSession session = MDKSessionManager.getInstance().getSession(new Integer(sessionID));
				session.releaseObject(new Long(projectID), new Long(objectID), false);
			}
			catch(InvalidSessionIdException ex)
			{
				// Invalid sessions are ignored.
			}

			// The count includes entries whose session was invalid, so it always equals the size
			// of the input list.
			objectsReleased++;
		}

		return objectsReleased;

	}
  
	/**
	* Returns the class hierarchie of the given object as a string.
	* The names are separated by a semicolon (precedence: left to right).
	* The result contains all interfaces implemented by the instance as well as all super classes,
	* so it retains the complete instance hierarchy.
	* If the given object does not belong to the current session, it cannot be found and an 
	* InvalidObjectIdException occurs.
	* @param sessionID the ID of the current session owning the object
	* @param projectID the ID of the project the object belongs to
	* @param objectID  the object's ID 
	* @return a string representing the class hierarchie (order of the classes: from left to right) 
	*/
	public static String getClassHierarchy(int sessionID, long projectID, long objectID) 
		throws CommandFailedException, InvalidObjectIdException
	{
		MDKSession session = MDKSessionManager.getInstance().getSession(new Integer(sessionID));

		Object obj = session.getObject(new Long(projectID), new Long(objectID));
		if (obj == null)
			return null;

		StringBuffer result = new StringBuffer();
		// Each pass inserts at the front, so the deepest superclass ends up first; for a String
		// the result begins with "java.lang.Object;" and every entry, the last one included, ends
		// with a semicolon.
		for (Class clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass())
		{
			Class[] interfaces = clazz.getInterfaces();
			for (int i = 0; i < interfaces.length; i++)
			{
				result.insert(0, ";");
				result.insert(0, interfaces[i].getName());
			}
			result.insert(0, ";");
			result.insert(0, clazz.getName());
		}

		return result.toString();
	}

	/**
	* Returns the MDK data-type constant for an object (see class constants).
	* For instance, if the given object is an instance of class ProjectNode, then the data-type constant of this MDK
	* script object will be returned.
	* If no corresponding data-type constant is available NONE (see class constants) will be returned.
	* If sessionID or objectID are invalid, then an InvalidObjectIdException occurs.
	* @param sessionID the ID of the current session owning the object
	* @param objectID  the object's ID
	* @return a data-type constant or NONE if there is no corresponding data
	*         type for the given object
	*/
	public static int getObjectTypeId(int sessionID, long projectID, long objectID) 
		throws CommandFailedException, InvalidObjectIdException
	{
		// Static mapping of object classes to data-type constants.
		// The order of the entries is very important, because more specific entries must come before less specific
		// ones. Otherwise subclasses of more specific classes will be mapped to a less specific data-type.
		class TypeInfo {
			Class clazz;
			int typeId;

			TypeInfo(Class clazz, int typeId) {
				this.clazz = clazz;
				this.typeId = typeId;
			}
		}
		// The first isInstance match wins, so a subtype must stay above any of its supertypes;
		// ProjectNode sits above Node so a project node does not map to NODE.
		TypeInfo[] classTypeMap = {
			new TypeInfo(ProjectNode.class, PROJECTNODE),
			new TypeInfo(ObjectMoniker.class, OBJECTMONIKER),
			new TypeInfo(ServerNode.class, SERVERNODE),
			new TypeInfo(Node.class, NODE),
			new TypeInfo(UserAuthentification.class, USERAUTHENTICATION),
			new TypeInfo(NodeCollection.class, NODECOLLECTION),
			new TypeInfo(NodeGenerator.class, NODEGENERATOR),
			new TypeInfo(String.class, STRING),
			new TypeInfo(Boolean.class, BOOL),
			new TypeInfo(boolean.class, BOOL),
			new TypeInfo(Integer.class, INT),
			new TypeInfo(int.class, INT),
			new TypeInfo(Long.class, INT64),
			new TypeInfo(long.class, INT64),
			new TypeInfo(Instant.class, INT64TIME),
			new TypeInfo(PropertyKey.class, PROPERTYKEY),
			new TypeInfo(PropertyMap.class, PROPERTYMAP),
		};

		MDKSession session = MDKSessionManager.getInstance().getSession(new Integer(sessionID));

		Object obj = session.getObject(new Long(projectID), new Long(objectID));
		if (obj == null)
			return NONE;

		// The primitive class entries can never match, because obj is always a boxed instance; the
		// wrapper entries do the work.
		for (int index = 0; index < classTypeMap.length; index++)
		{
			TypeInfo typeInfo = classTypeMap[index];
			Class clazz = typeInfo.clazz;
			if (clazz.isInstance(obj))
				return typeInfo.typeId;
		}
		return NONE;
	}

	/** 
	* Adds each property of the new propMap to the existing one
	* @param existingPropList the existing PropertyList
	* @param propList the new PropertyList
	*/
	public static void addPropertyListToExisting(PropertyMap existingPropList, PropertyMap propList)
	{

		if (existingPropList == null)
			throw new NullPointerException("existing list");

		if (propList == null)
			throw new NullPointerException("new list");

		// Keys that already exist are overwritten with the new value; other existing keys are
		// kept.
		for(PropertyKey key : propList.keySet())
			existingPropList.put(key, propList.get(key));
	}

	/** 
	* Replaces existing Property values with new values  
	* @param existingPropList the existing PropertyList
	* @param propList the new PropertyList
	*/
	public static void setPropertyList(PropertyMap existingPropList, PropertyMap propList)
	{
		if (existingPropList == null)
			throw new NullPointerException("existing list");

		if (propList == null)
			throw new NullPointerException("new list");

		// Each value of the new list replaces the value of the same key in the caller's
		// existingPropList.
		addPropertyListToExisting(existingPropList, propList);
	}

	/**
	* Returns a Command object of the corresponding operation code.
	* For instance if opCode = 'Save5' the constructor net.lorrerel.JXDK.commands.Save5Command() will be called.
	* @param opCode the operation code
	* @return a Command object
	* @throw ClassNotFoundException if there is no class for the command
	* @throw IllegalArgumentException if the opCode parameter is not valid 
	*            (invalid class names won't be checked)
	*
	*/
	public static Command getCommandObject(String opCode)
		throws	ClassNotFoundException, IllegalArgumentException
	{

		if (opCode == null)
			throw new NullPointerException("opCode");
		else if (opCode.compareTo("") == 0)
			throw new IllegalArgumentException("opCode");

		Class cls = null;

		// Create a Class object
		cls = findCommandClass(opCode, false); // Do not throw a class not found exception when we cannot find the class

		if (cls == null)
		{
			String className = "net.lorrerel.JXDK.commands." + opCode + "Command";
			cls = findCommandClass(className, false); // Do not throw a claas not found exeption when we cannot find the class
			
			if (cls == null)
			{
				className = "net.lorrerel.console.mdk.commands." + opCode + "Command";
				cls = findCommandClass(className, true); // Throw a class not found exeption when we cannot find the class (last chance!)
			}
		}

		// Create a new command object.
		CommandFactory paramFactory = CommandFactory.getInstance();
		// The command is built by the CommandFactory from its class rather than by a direct
		// constructor call.
		return (Command)paramFactory.createParam(cls);
	}
	
	/**
	 * Find a command class given a class name
	 * 
	 * @param commandClassName the class name
	 * @param throwException true to throw an exception if nothing is found, false to return null
	 * @return the found class or null
	 * @throws ClassNotFoundException
	 */
	private static Class findCommandClass(String commandClassName, boolean throwException) throws ClassNotFoundException
	{
		Class cls = null;
		
		try
		{
			// Classes are loaded through the plugin class loader so that command classes from
			// plugins can be found.
			cls = Class.forName(commandClassName, true, PluginClassLoader.getInstance());
		}
		catch (ClassNotFoundException ex)
		{
			if (throwException)
				throw ex;
		}
		
		return cls;
	}

	/**
	* Invokes a 'set' method of a command object via Java introspection
	* @param command : a JXDK Command object
	* @param paramName : the name of the parameter
	* @param paramValue : the value of the parameter
	* @throw IntrospectionException if the 'set' Method could not be invoked
	* @throw ClassNotFoundException
	*/
	public static void invokeCommandSetStringMethod(Command command, String paramName, String paramValue)
		throws	IntrospectionException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException
	{
		// Create a Class object
		Class cls = command.getClass();

		// Try to find a matching setter method for all parameter variations.
		int index = 0;
		boolean bFound = false;
		while (bFound == false)
		{
			try
			{
				// Create an array of one object to be submitted as a parameter to the method invokation.
				Object[] args = {null};
				 		
				// The index into CONVERTED_FROM_STRING_CLASSES doubles as the MDK_PARAMETER_*
				// code, so the array order and the constants must stay in step; String comes first
				// so a plain String setter always wins over a converted one.
				Class clsParameterType = CONVERTED_FROM_STRING_CLASSES[index]; // Invoke getSetterMethod() for each parameter in the array until a setter method has been found successfully.
				
				// Try to find the corresponding set method.
				Method method = getSetterMethod(cls, clsParameterType, paramName);

				if (index == MDK_PARAMETER_STRING)
				{ 	
					// It is a string, due to the fact that the string array is sorted by "Class Objects reflecting strings first"
					args[0] = paramValue; 
				}
				else if (index >= MDK_PARAMETER_STRING && index < MDK_PARAMETER_DATE)
				{ 	
					// The value must be converted from string into another type.

					// Get method valueOf().
					Method valueOf = clsParameterType.getMethod("valueOf", new Class[]{String.class}); 

					// Convert the parameter with valueOf() into the target data type.
					try {
						// A NumberFormatException from Long.valueOf or Integer.valueOf is an
						// IllegalArgumentException, so a value like "abc" is handled as if no
						// setter of that type existed and the next type is tried.
						args[0] = valueOf.invoke(null, new Object[]{paramValue});
					} catch (InvocationTargetException ex) {
						Throwable t = ex.getCause();
						if (t instanceof IllegalArgumentException) {
							throw new NoSuchMethodException(); 
						}
						// Any other failure inside valueOf is not expected for these wrapper
						// classes and is escalated rather than hidden.
						throw new AssertionError(t);
					}
				}
				else
				{	// Convert to a data type different than string iff it is a Date or PlatformFile.
				   	switch (index)
				   	{
				   		case MDK_PARAMETER_DATE:
				   			try
				   			{
				   				// The string is read as milliseconds since the epoch, e.g. "0"
				   				// gives 1 January 1970 UTC.
				   				args[0] = new Date(Long.parseLong(paramValue));
				   			}
				   			catch (NumberFormatException ex)
				   			{
				   				// Treat like there is no setter method.
				   				throw new NoSuchMethodException(); 
				   			}
				   			break;
				   		case MDK_PARAMETER_PLATFORMFILE: {
				   			PlatformFile param = PlatformManager.fileFromLocalPath(paramValue);
				   			// A path that does not exist locally is rejected, so the search goes
				   			// on to policy fields instead of passing in a missing file.
				   			if (param.exists())
				   					args[0] = param;
				   				else
				   					throw new NoSuchMethodException(); // Treat like there is no setter method.
				   			break;
				   		}
				  		default:
				   		throw new AssertionError();
				   	}
				}

				// Invoke the corresponding set method.
				method.invoke(command, args);
			}
			catch (NoSuchMethodException ex)
			{
				// Take the next parameter in the row.
				index ++;
				// A NoSuchMethodException here means this parameter type failed, either because no
				// setter takes it or because the string could not be converted, so the next type
				// is tried.
				if (index < CONVERTED_FROM_STRING_CLASSES.length)
				{
					continue;
				} 
				else
				{
					// Try if the given parameter was intended to be a policy object.
					// If not, this exception mechanism will fail when exceeding the # of available policies (expected case).
					setPolicyForCommand(command, paramName, paramValue); 
				}
			}
			// Reached once a setter was invoked or setPolicyForCommand returned; if
			// setPolicyForCommand throws, the exception leaves the method and the loop never spins
			// again.
			bFound = true;		
		}
	}

	/**
	 * Get a Boolean value of a Java object via a get method.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be retrieved.
	 *
	 * @return the Boolean value of the property.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static boolean getBooleanValueViaGetter(Object object, String parameterName) throws ClassNotFoundException,
			 																IntrospectionException,
																			NoSuchMethodException,
																			IllegalAccessException,
																			InvocationTargetException
	{
		// Call the get Method.
		Method method = getGetterMethod(object.getClass(), boolean.class, parameterName);
		return ((Boolean) method.invoke(object)).booleanValue();
	}
	
	/**
	 * Get the integer property of a Java object via a get method.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be retrieved.
	 *
	 * @return the integer value of the property.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static int getIntegerValueViaGetter(Object object, String parameterName) throws ClassNotFoundException,
																			 IntrospectionException,
			 																 NoSuchMethodException,
			 																 IllegalAccessException,
																			 InvocationTargetException
	{
		// Call the get Method.
		Method method = getGetterMethod(object.getClass(), int.class, parameterName);
		return ((Integer) method.invoke(object)).intValue();
	}
	
	/**
	 * Get the long property of a Java object via a get method.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be retrieved.
	 *
	 * @return the long value of the property.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static long getLongValueViaGetter(Object object, String parameterName) throws ClassNotFoundException,
																			 IntrospectionException,
			 																 NoSuchMethodException,
			 																 IllegalAccessException,
																			 InvocationTargetException
	{
		// Call the get Method.
		Method method = getGetterMethod(object.getClass(), long.class, parameterName);
		return ((Long) method.invoke(object)).longValue();
	}
	
	/**
	 * Get the string property of a Java object via a get method.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be retrieved.
	 *
	 * @return the string value of the property.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static String getStringValueViaGetter(Object object, String parameterName) throws ClassNotFoundException,
																			 IntrospectionException,
			 																 NoSuchMethodException,
			 																 IllegalAccessException,
																			 InvocationTargetException
	{
		// Call the get Method.
		Method method = getGetterMethod(object.getClass(), String.class, parameterName);
		return (String) method.invoke(object);
	}

	/**
	 * Get an array of strings (string[]) via a given get method to a given object.
	 * @param object the object on which the get method will be invoked.
	 * @param parameterName the name of the property to get.
	 * @return the array of strings of the property.
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static String[] getStringArrayValueViaGetter(Object object, String parameterName) throws ClassNotFoundException,
																			 IntrospectionException,
			 																 NoSuchMethodException,
			 																 IllegalAccessException,
																			 InvocationTargetException
	{
		// The array class is looked up by its binary name, so only getters returning String[] or a
		// subtype match.
		Class clazz = Class.forName("[Ljava.lang.String;");
		
		// Call the get Method.
		Method method = getGetterMethod(object.getClass(), clazz, parameterName);
		return (String []) method.invoke(object);
	}

	/**
	 * Get a Time instance property of a Java object via a get method and return the long value of this instance.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be retrieved.
	 *
	 * @return the long value of the instance of the specified property.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static long getTimeValueViaGetter(Object object, String parameterName) throws ClassNotFoundException,
																			 IntrospectionException,
			 																 NoSuchMethodException,
			 																 IllegalAccessException,
																			 InvocationTargetException
	{
		// Call the get Method.
		Method method = getGetterMethod(object.getClass(), Instant.class, parameterName);
		Instant time = (Instant) method.invoke(object);
		return getTime(time);
	}

	/**
	 * Get any Object value of a Java object via a get method.
	 * Note that a getter Method is called that returns an object of type Object and not of a derived class.
	 * @param object the object.
	 * @param parameterName the name of the property to be retrieved.
	 *
	 * @return the Object value of the property.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static Object getObjectValueViaGetter(Object object, String parameterName) throws ClassNotFoundException,
			 																  IntrospectionException,
 																			  NoSuchMethodException,
 																			  IllegalAccessException,
			  																	  InvocationTargetException
	{
		// Call the get Method.
		Method method = getGetterMethod(object.getClass(), Object.class, parameterName);
		return method.invoke(object);
	}

	/**
	 * Get any Node value of a Java object via a get method.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be retrieved.
	 *
	 * @return the node value of the property.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static net.lorrerel.JXDK.Node getNodeValueViaGetter(Object object, String parameterName) throws ClassNotFoundException,
																	 			 IntrospectionException,
			 																 NoSuchMethodException,
			 																 IllegalAccessException,
																			 InvocationTargetException
	{
		// Call the get Method.
		Method method = getGetterMethod(object.getClass(), net.lorrerel.JXDK.Node.class, parameterName);
		return (net.lorrerel.JXDK.Node) method.invoke(object);
	}
	

	/**
	 * Get any NodeCollection value of a Java object via a get method.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be retrieved.
	 *
	 * @return the node collection value of the property.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static net.lorrerel.JXDK.collections.NodeCollection getNodeCollectionValueViaGetter(Object object, String parameterName) throws ClassNotFoundException,
					 			 IntrospectionException,
								 NoSuchMethodException,
								 IllegalAccessException,
								 InvocationTargetException
	{
		// Call the get Method.
		Method method = getGetterMethod(object.getClass(), net.lorrerel.JXDK.collections.NodeCollection.class, parameterName);
		return (net.lorrerel.JXDK.collections.NodeCollection) method.invoke(object);
	}
	

	/**
	 * Get the string of an Object property of a Java object via a get method.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be retrieved.
	 *
	 * @return the string reprepsentation Object property.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static String getObjectStringValueViaGetter(Object object, String parameterName) throws ClassNotFoundException,
																							  						IntrospectionException,
																							  						NoSuchMethodException,
																							  						IllegalAccessException,
																							  						InvocationTargetException
	{
		// Call the get Method.
		Method method = getGetterMethod(object.getClass(), Object.class, parameterName);
		// A getter that returns null gives a NullPointerException here.
		return method.invoke(object).toString();
	}

	/**
	 * Get the local file path of a Java object via a get method.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be retrieved.
	 *
	 * @return the local file path.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static String getLocalPathViaGetter(Object object, String parameterName) throws ClassNotFoundException,
																						   IntrospectionException,
																						   NoSuchMethodException,
																						   IllegalAccessException,
																						   InvocationTargetException
	{
		// Call the get Method.
		Method method = getGetterMethod(object.getClass(), PlatformFile.class, parameterName);
		PlatformFile pf = ((PlatformFile)method.invoke(object));
		// A getter that returns null gives a NullPointerException here.
		return pf.getAbsolutePath();
	}

	/**
	 * Get the value of a Java object via a get method that returns a <CODE>PropertyKey</CODE> object.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be retrieved.
	 *
	 * @return the propertyKey value.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static net.lorrerel.JXDK.PropertyKey getPropertyKeyValueViaGetter(Object object, String parameterName) throws ClassNotFoundException,
																							  						IntrospectionException,
																							  						NoSuchMethodException,
																							  						IllegalAccessException,
																							  						InvocationTargetException
	{
		// Call the get Method.
		Method method = getGetterMethod(object.getClass(), net.lorrerel.JXDK.PropertyKey.class, parameterName);
		return (PropertyKey) method.invoke(object);
	}
	
	/**
	 * Get the value of a Java object via a get method that returns a <CODE>PropertyMap</CODE> object.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be retrieved.
	 *
	 * @return the propertyMap value.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static net.lorrerel.JXDK.PropertyMap getPropertyMapValueViaGetter(Object object, String parameterName) throws ClassNotFoundException,
																							  					IntrospectionException,
																							  					NoSuchMethodException,
																							  					IllegalAccessException,
																							  					InvocationTargetException
	{
		// Call the get Method.
		Method method = getGetterMethod(object.getClass(), net.lorrerel.JXDK.PropertyMap.class, parameterName);
		return (net.lorrerel.JXDK.PropertyMap) method.invoke(object);
	}


	/**
	 * Get the value of a Java object via a get method that returns an <CODE>UserAuthentification</CODE> object.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be retrieved.
	 *
	 * @return the UserAuthentification value.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static net.lorrerel.JXDK.UserAuthentification getUserAuthValueViaGetter(Object object, String parameterName) throws ClassNotFoundException,
																										IntrospectionException,
																										NoSuchMethodException,
																										IllegalAccessException,
																										InvocationTargetException
	{
		// Call the get Method.
		Method method = getGetterMethod(object.getClass(), net.lorrerel.JXDK.UserAuthentification.class, parameterName);
		return (net.lorrerel.JXDK.UserAuthentification) method.invoke(object);
	}


	

	/**
	 * Get the value of a Java object via a get method that returns a <CODE>java.util.List</CODE> object.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be retrieved.
	 *
	 * @return the java.util.List value.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static java.util.List getListValueViaGetter(Object object, String parameterName) throws ClassNotFoundException,
																										IntrospectionException,
																										NoSuchMethodException,
																										IllegalAccessException,
																										InvocationTargetException
	{
		// Call the get Method.
		Method method = getGetterMethod(object.getClass(), Collection.class, parameterName);
		Object o = method.invoke(object);
		if (o instanceof List)
		{
		    return ((List)o);
		}
		// Any other Collection is copied into a new ArrayList; a List is returned as it is, not
		// copied.
		return new ArrayList( ((Collection)o) ); // convert Collection to List
	}

	

	
	
	/**
	 * Helper function to find a specific get method of a Java class.
	 *
	 * @param cls the class describing the object.
	 * @param clsReturnType the class describing the return value.
	 * @param paramName the name of the property for which the get method shall be found.
	 *
	 * @return the get method of the property.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 */
	public static Method getGetterMethod(Class cls, Class clsReturnType, String paramName)
		throws	ClassNotFoundException, IntrospectionException, NoSuchMethodException
	{
		// Get the bean info of the class.
		BeanInfo info = Introspector.getBeanInfo(cls);

		// Get the methods of the object.
		MethodDescriptor[] descriptors = info.getMethodDescriptors();

		// Make split methods of get and set.
		String methodNameGet = "get" + paramName;
		String methodNameIs = "is" + paramName;

		// Consider all method descriptors of the object.
		int len = descriptors.length;
		for (int descr = 0; descr < len; descr++)
		{
			// Get a new MethodDescriptor.
			MethodDescriptor methDescr = descriptors[descr];

			// Get method name.
			String name = methDescr.getName();

			// Compare the name of the method with the desired "get" name.
			if (name.compareToIgnoreCase(methodNameGet) == 0 || name.compareToIgnoreCase(methodNameIs) == 0)
			{																 
				Method method = methDescr.getMethod();

				// Check if the return type matches.
				Class returnType = method.getReturnType();
				// The caller's type must be assignable from the getter's return type, so asking
				// for Object matches any getter with that name, and the first such descriptor is
				// the one used.
				if (clsReturnType.isAssignableFrom(returnType))
				{
					// return value found.
					return method;
				}
			}
		}
		
		// No matching get method.
		throw new NoSuchMethodException(paramName);
	}

	/**
	 * Finds the get method of a simple JavaBeans - property (not indexed) of a Java class,
	 * regardless of its return type.
     * @param	cls the Java class.
	 * @param 	paramName the name of the property to be accessed
	 * @return     the get method of the property paramName
	 * @throws   ClassNotFoundException
     * @throws   IntrospectionException
     * @throws   NoSuchMethodException
     */
    public static Method getSimpleGetterMethod(Class cls, String paramName)
    	throws	ClassNotFoundException, IntrospectionException, NoSuchMethodException
    {

		// Get the bean info of the class.
		BeanInfo info = Introspector.getBeanInfo(cls);
        
		// Get the methods of the object.
		MethodDescriptor[] descriptors = info.getMethodDescriptors();

		// Make split methods of get and set.
		String methodNameGet = "get" + paramName;
		String methodNameIs = "is" + paramName;

		// Consider all method descriptors of the object.
		int len = descriptors.length;
		for (int descr = 0; descr < len; descr++)
		{
			// Get a new MethodDescriptor.
			MethodDescriptor methDescr = descriptors[descr];

			// Get method name.
			String name = methDescr.getName();

			// Compare the name of the method with the desired "get" name.
			if (name.compareToIgnoreCase(methodNameGet) == 0 || name.compareToIgnoreCase(methodNameIs) == 0)
			{
				// return value found.
				return methDescr.getMethod();
		    }
	    }

		// No matching get method.
		throw new NoSuchMethodException(paramName);
	}
	
	/**
	 * Get a simple JavaBeans - property (not indexed) of a java object.
     * @param	object the Java object.
	 * @param 	parameterName the name of the property to be accessed
	 * @return     the object that represents the attribute parameterName
	 * @throws   ClassNotFoundException
     * @throws   IntrospectionException
     * @throws   NoSuchMethodException
     */
    public static Object getBeanProp(Object object, String parameterName)
     	throws	ClassNotFoundException, IntrospectionException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
 	{
	 Method method = getSimpleGetterMethod(object.getClass(), parameterName);
	 return method.invoke(object);
	}


	 /**
	 * Sets a simple JavaBeans - property (not indexed) of a java object.
	 * @pre 	the accessor has a method with one parameter
     * @param	object the Java object.
	 * @param 	parameterName the name of the property to be accessed
	 * @param	o the new value for the bean property
	 * @throws   ClassNotFoundException
     * @throws   IntrospectionException
     * @throws   NoSuchMethodException
     */
    public static void setBeanProp(Object object, String parameterName, Object o)
    	throws	ClassNotFoundException, IntrospectionException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
 	{
	 // Matching uses the runtime class of o, so o must not be null; use setNullValueViaSetter to
	 // pass null.
	 Method method = getSetterMethod(object.getClass(), o.getClass(), parameterName);
	 method.invoke(object, new Object[] {o});
	}

	/**
	 * Set a null value of a Java object via a set method.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be set to null.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static void setNullValueViaSetter(Object object, String parameterName) throws ClassNotFoundException,
																 IntrospectionException,
																 NoSuchMethodException,
																 IllegalAccessException,
																 InvocationTargetException
	{
		// Call the set Method.
		Method method = getSetterMethod(object.getClass(), void.class, parameterName);
		// Void.TYPE makes getSetterMethod accept any one-argument setter of that name.
		method.invoke(object, new Object[] {null});
	}

	/**
	 * Set a Boolean value of a Java object via a set method.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be set.
	 * @param b the boolean parameter of the property to be set.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static void setBooleanValueViaSetter(Object object, String parameterName, boolean b) throws ClassNotFoundException,
															 IntrospectionException,
															 NoSuchMethodException,
															 IllegalAccessException,
															 InvocationTargetException
	{
		// Call the set Method.
		Method method = getSetterMethod(object.getClass(), boolean.class, parameterName);
		method.invoke(object, new Object[] {Boolean.valueOf(b)});
	}

	/**
	 * Set a String list value of a Java object via a set method.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be set.
	 * @param arr the array of strings parameter of the property to be set.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static void setStringArrayValueViaSetter(Object object, String parameterName, List arr) throws ClassNotFoundException,
																	 IntrospectionException,
																	 NoSuchMethodException,
																	 IllegalAccessException,
																	 InvocationTargetException
	{
		// Call the set Method.
		Method method = getSetterMethod(object.getClass(), List.class, parameterName);
		method.invoke(object, new Object[] {arr});
	}

	/**
	 * Set an integer value of a Java object via a set method.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be set.
	 * @param i the integer parameter of the property to be set.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static void setIntegerValueViaSetter(Object object, String parameterName, int i) throws ClassNotFoundException,
																	 IntrospectionException,
																	 NoSuchMethodException,
																	 IllegalAccessException,
																	 InvocationTargetException
	{
		// Call the set Method.
		Method method = getSetterMethod(object.getClass(), int.class, parameterName);
		method.invoke(object, new Object[] {Integer.valueOf(i)});
	}

	/**
	 * Set a long value of a Java object via a set method.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be set.
	 * @param l the long parameter of the property to be set.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static void setLongValueViaSetter(Object object, String parameterName, long l) throws ClassNotFoundException,
																	 IntrospectionException,
																	 NoSuchMethodException,
																	 IllegalAccessException,
																	 InvocationTargetException
	{
		// Call the set Method.
		Method method = getSetterMethod(object.getClass(), long.class, parameterName);
		method.invoke(object, new Object[] {Long.valueOf(l)});
	}

	/**
	 * Set a time value of a Java object via a set method.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be set.
	 * @param ms the milliseconds of the time to be set.
	 * @param ns the nanoseconds of the time to be set.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static void setTimeValueViaSetter(Object object, String parameterName, long ms, int ns) throws ClassNotFoundException,
																	 IntrospectionException,
																	 NoSuchMethodException,
																	 IllegalAccessException,
																	 InvocationTargetException
	{
		// Call the set Method.
		Method method = getSetterMethod(object.getClass(), Instant.class, parameterName);
		method.invoke(object, new Object[] {Instant.valueOf(ms, ns)});
	}

	/**
	 * Set an Object value of a Java object via a set method.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be set.
	 * @param o the object parameter of the property to be set.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static void setObjectValueViaSetter(Object object, String parameterName, Object o) throws ClassNotFoundException,
																	 IntrospectionException,
																	 NoSuchMethodException,
																	 IllegalAccessException,
																	 InvocationTargetException
	{
		// Call the set Method.
		Method method = getSetterMethod(object.getClass(), o.getClass(), parameterName);
		method.invoke(object, new Object[] {o});
	}

	/**
	 * Set an Object array-list value of a Java object via a set method.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be set.
	 * @param arr the array-list parameter of the property to be set.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static void setObjectArrayValueViaSetter(Object object, String parameterName, List arr) throws ClassNotFoundException,
																	 IntrospectionException,
																	 NoSuchMethodException,
																	 IllegalAccessException,
																	 InvocationTargetException
	{
		// Call the set Method.
		Method method = getSetterMethod(object.getClass(), List.class, parameterName);
		method.invoke(object, new Object[] {arr});
	}

	/**
	 * Set the local file path value of a Java object via a set method.
	 *
	 * @param object the object.
	 * @param parameterName the name of the property to be set.
	 * @param path the local path parameter of the property to be set.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static void setLocalPathValueViaSetter(Object object, String parameterName, String path) throws ClassNotFoundException,
																	 IntrospectionException,
																	 NoSuchMethodException,
																	 IllegalAccessException,
																	 InvocationTargetException
	{
		PlatformFile file = PlatformManager.fileFromLocalPath(path); 
		// Call the set Method.
		Method method = getSetterMethod(object.getClass(), PlatformFile.class, parameterName);
		method.invoke(object, new Object[] {file});
	}
	
	/**
	 * Helper function to find a specific set method of a Java class.
	 *
	 * @param cls the class describing the object.
	 * @param clsParameterType the class describing the parameter type.
	 * @param paramName the name of the property for which the set method shall be found.
	 *
	 * @return the set method of the property.
	 *
	 * @throws ClassNotFoundException
	 * @throws IntrospectionException
	 * @throws NoSuchMethodException
	 */
	public static Method getSetterMethod(Class<?> cls, Class<?> clsParameterType, String paramName)
		throws	ClassNotFoundException, IntrospectionException, NoSuchMethodException
	{
		if (cls == null)
			throw new NullPointerException("cls");

		if (clsParameterType == null)
			throw new NullPointerException("clsParameterType");

		if (null == paramName) 
			throw new NullPointerException("paramName");

		// Get the bean info of the class.
		BeanInfo info = Introspector.getBeanInfo(cls);

		// Get the methods of the object.
		MethodDescriptor[] descriptors = info.getMethodDescriptors();

		// Make split methods of set and add.
		String methodNameSet = "set" + paramName;
		String methodNameAdd = "add" + paramName;

		// Consider all method descriptors of the object.
		int len = descriptors.length;
		for (int descr = 0; descr < len; descr++)
		{
			// Get a new MethodDescriptor.
			MethodDescriptor methDescr = descriptors[descr];

			// Get method name.
			String name = methDescr.getName();

			// Compare the name of the method with the desired "set" name.
			if (name.compareToIgnoreCase(methodNameSet) == 0 || name.compareToIgnoreCase(methodNameAdd) == 0)
			{
				Method method = methDescr.getMethod();
				// check if the parameter count is correct.
				Class[] clsDescrParameterTypes = method.getParameterTypes();

				int iTypes = clsDescrParameterTypes.length; 
				if (iTypes == 1)
				{
					Class clsDescrParameterType = clsDescrParameterTypes[0]; 
					// Void.TYPE works as a wildcard for a null argument, so any one-argument
					// setter or adder with the right name matches.
					if (clsParameterType == Void.TYPE ||                                                      // It is sufficient for the set method to accept a null object
						clsDescrParameterType.isAssignableFrom(clsParameterType) ||                           // The set Method is more general than clsParameterType
						(clsDescrParameterType == Boolean.TYPE && clsParameterType == Boolean.class) ||	      // Java class to Java Method parametrization, (a)
						(clsDescrParameterType == Boolean.class && clsParameterType == Boolean.TYPE) ||	      // Java class to Java Method parametrization, (b)
						(clsDescrParameterType == Long.TYPE && clsParameterType == Long.class) ||  	          // Java class to Java Method parametrization, (a)
						(clsDescrParameterType == Long.class && clsParameterType == Long.TYPE) ||	          // Java class to Java Method parametrization, (b)
						(clsDescrParameterType == Integer.TYPE && clsParameterType == Integer.class) ||       // Java class to Java Method parametrization, (a)
						(clsDescrParameterType == Integer.class && clsParameterType == Integer.TYPE))         // Java class to Java Method parametrization, (b)
					{
						// Method found.
						return method;
					}
				}
		    }
	    }

		// No matching set method.
		throw new NoSuchMethodException(paramName);
	}

	/**
	 * Helper function to set a policy object of a Java class.
	 *
	 * @param command the command object.
	 * @param paramName the name of the property that takes the policy object.
	 * @param policyValue the name of the desired policy field.
	 */
	public static void setPolicyForCommand(Command command,
									   String paramName,
									   String policyValue)
		throws	ClassNotFoundException, IntrospectionException, NoSuchMethodException,
				IllegalAccessException, InvocationTargetException
	{
		// Get the class of the appropriate Java Bean.
		Class cls = command.getClass();

		// Get the bean info of the class.
		BeanInfo info = Introspector.getBeanInfo(cls);

		// Get the properties of the object.
		PropertyDescriptor[] propDescr = info.getPropertyDescriptors();

		// Consider all property descriptors of the object.
		int length = propDescr.length;
		// The match on the property name ignores case; the policy value must name a public static
		// field of the setter's parameter type.
		for (int descr = 0; descr < length; descr++)
		{
			// Get a PropertyDescriptor.
			PropertyDescriptor descriptor = propDescr[descr];

			// Get method name.
			String name = descriptor.getName();

			// Compare the name of the method with the desired name.
			if (paramName.compareToIgnoreCase(name) == 0)
			{
				// MATCH !

				// Get corresponding write method.
				Method method = descriptor.getWriteMethod();

				// check if the parameter count is correct.
				Class[] classes = method.getParameterTypes();
				int len = classes.length;
				if (len == 1)
				{
					try
					{
						// Get the data type class of the data type of 
						// the policy object.
						Class policyClass = classes[0];

						// Get the definition for the policy object.
						Field field = policyClass.getField(policyValue);

						// Get the corresponding policy object.
						Object policyField = field.get(null);
						Object[] args = new Object[1];
						args[0] = policyField;

						// Invoke the corresponding method.
						method.invoke(command, args);
						return;
					}
					catch (NoSuchFieldException ex)
					{
						// Treated like there are no setter methods.
					}
				}
		    }
	    }

		// No matching set method.
		throw new NoSuchMethodException();
	}

	/**
	 * Set the value of one of a bean's properties.
	 * @param bean a bean, that is a class with a null constructor with getXXX-- and setXXX -- methods that follow
	 *		the JavaBeans naming conventions.
	 * @param propertyName the name of the property, e.g. "ProjectVersionNumber"
	 * @param value the value to be set, e.g. an Integer object.
	 */
	public static void setBeanProperty(Object bean, String propertyName, Object value)
			throws IntrospectionException, InvocationTargetException, IllegalAccessException
	{
		PropertyDescriptor pd = getPropertyDescriptor(bean.getClass(), propertyName);
		pd.getWriteMethod().invoke(bean, new Object[] { value });
	}
	
	public static PropertyDescriptor getPropertyDescriptor(Class theClass, String propertyName)
			throws IntrospectionException
	{
		BeanInfo info = Introspector.getBeanInfo(theClass);
		PropertyDescriptor pdList[] = info.getPropertyDescriptors();
		for (int i = 0; i < pdList.length; i++)
		{
			// Unlike the getter and setter lookups, this match is case-sensitive and uses the
			// decapitalized bean name, e.g. "projectVersionNumber".
			if (pdList[i].getName().equals(propertyName))
				return pdList[i];
		}
		
		// Callers such as setBeanProperty do not check for null, so an unknown name ends in a
		// NullPointerException there.
		return null;
	}

	/**
	 * This methods is used to add parameters to the command object.
	 *
	 * If the id parameter is not empty, the method with such name_addID is searched.
	 * For instance, for the baseline command, the methods add could be addLabel and addPropSelectList, the id
	 * parameters ar "Label" and "PropSelectList".
	 * 
	 * This method has as parameter as follows:
	 * - obj: either an object that implements one interface with the add metods (eg. BaselineParam) o its type (eg. Class for BaselineParam)
	 *        since Java doesn't allow to call static methods with an instance.
	 *        The arguments of the mathod add are retrieved from this object -- the full inheritance tree is used to find 
	 *        the correct method with the given argument list.
	 * - id: the id to be added to the add methodname
	 * - params: a list of the arguments to be passed to the add method
	 *
	 */
	public static void addParams(Object obj, String id, List params)
		throws IllegalAccessException, InvocationTargetException, IntrospectionException
	{
		// The assertion only runs when assertions are enabled; an empty list otherwise looks up a
		// method with no parameters.
		assert params != null && !params.isEmpty();

		Class theClass; 
		// When a Class is given, obj becomes null, so only static methods can be invoked this way.
		if (obj instanceof Class)
		{
			theClass = (Class)obj;
			obj = null;
		}
		else
		{
			theClass = obj.getClass();			
		}
		
		String methodName = "add";

		if (id != null && id.length() > 0)
			methodName = methodName + Character.toUpperCase(id.charAt(0)) + id.substring(1);

		try
		{
			Class[] paramClasses = new Class[params.size()];

			int iClass = 0;
			for(Iterator it = params.iterator(); it.hasNext(); )
			{
				// The exact lookup uses the runtime classes of the arguments, so a method declared
				// with an interface, supertype or primitive parameter is missed here and found by
				// the loop below; an element that is null throws a NullPointerException.
				paramClasses[iClass] = it.next().getClass();
				iClass++;
			}
   
			Method method = theClass.getMethod(methodName, paramClasses);

			method.invoke(obj, params.toArray());
		} 
		catch (NoSuchMethodException e)
		{
			// The fallback walks up the superclass chain and tries every public method with that
			// name, keeping the first one whose invoke does not reject the arguments.
			while (theClass != null) 
			{
				Method[] methods = theClass.getDeclaredMethods();
				for (int i = 0; i < methods.length; i++) 
				{
					if (!Modifier.isPublic(methods[i].getModifiers())) 
						continue;    // Not a public method
        
					if (methods[i].getName().equals(methodName))
					{
						try
						{
							methods[i].invoke(obj, params.toArray());
							return; // We found it !
						}
						catch (IllegalArgumentException ex)
						{
							// This call was not apt; probably some wrong arguments
							// We keep goon searching.
						}
					}
    			}
				theClass = theClass.getSuperclass(); // If not found, looks at the superclass
			}
			// The message has no space before the name, e.g. "No matching methodaddLabel not
			// found.".
			throw new IntrospectionException("No matching method" + methodName + " not found.");
		}
	}

	/*
	*  To check the validity of a VC node
	*  @param obj must be a VC file or folder
    *  @return true if obj is valid, false otherwise
	*/
	public static boolean isValid(DbNode obj)
	{
		// A null node counts as invalid rather than causing an exception.
		if (obj != null && obj.getHandle() != Handle.INVALID_HANDLE)
			return true;
    	else
    		return false;
	}

	/**
	 * Looks up a server node with name serverName.
	 * @param serverName either a CCS-Name (as in DNS) or an IP address
	 * @param userAuth some authentification, may be <code>null</code>
	 * @return the requested server
	 * @throws CommandFailedException if no valid server was found
	 */	
	public static ServerNode findServer(String serverName, UserAuthentification userAuth)
		throws CommandFailedException
	{
    	// Get the remote host object
 		ServerNode server = null;
		// Try to access the server with the given name. If the name is evaluated as invalid
		// null will be returned.
		try
		{
			// The name is given both as address and as name to the factory.
			server = ServerNodeFactory.createServer(serverName, serverName, userAuth);
			if (server == null)
			{
				throw new CommandFailedException("server not found: " + serverName);
			}

			ResponseHandler handler = ResponseHandler.NULL_RESPONSE_HANDLER;
			// The login and logout only check that the server answers; the returned node is logged
			// out.
			server.login(handler);
			server.logout();
		}	
		catch (OperationVetoException ex)
		{
			// NullResponseHandler does not veto
			throw new AssertionError(ex);
		}
		return server;
	}

	/**
	 * This method gets the project ID given the node, that may also be the project node itself.
	 * @param sessionID session in which object lies
	 * @param object object whose project we want to know the ID of.
	 *               It may be a project node, however, this also works if other nodes or objects are called with this method.
	 * @return the project numeric ID or 0 if the method failed.
	 */
	public static Long getProjectIDOfNode(Integer sessionID, Object object) throws InvalidSessionIdException, InvalidObjectIdException
	{
		if (object instanceof DefaultNode)
		{
			DefaultNode node = (DefaultNode)object;
			try
			{
				MDKSession session = MDKSessionManager.getInstance().getSession(sessionID);
				ProjectNode pn = JXDKUtilities.getProjectNode(node);
				return session.findIdOfProjectNode(pn);
			}
			catch (CommandFailedException cfe)
			{
			}
		}
		// Nodes that are not DefaultNode, and failed lookups, both give 0 rather than an error.
		return new Long(0);
	}

	/**
	* Returns the workspace node of the session with the given session Id.
	* This node represents the current Workspace (interface to Composite Application). 
	* @param sessionID the session id
	* @return a workspace node.
	*/	
	public static WorkspaceNode getWorkspaceNode(int sessionID) throws InvalidSessionIdException
	{
		MDKSession session = MDKSessionManager.getInstance().getSession(new Integer(sessionID));
		return session.getWorkspaceNode(); 
	}

	/**
	* Removes the ProjectNode from the WorkspaceNode.
	* @param sessionID the session id
	* @param wn the workspace node
	* @param pn the project node to be removed
	*/	
	public static void removeFromWorkspace(int sessionID, WorkspaceNode wn, MDKProjectNode pn) throws CommandFailedException
	{
		ProjectNode realPN = pn.getProjectNode();
		wn.removeProject(realPN);
	}

	/**
	* Resolve the ObjectMoniker and find a Node object.
	*
	* @param sessionID the session id.
	* @param moniker the object moniker to be resolved.
	* @param baseNode the base node for relative monikers, may be null.
	* @param serverAddressCCS the CCS Name of the Server on which the resolution takes place. 
    *                         If empty, the project group of the session is used.
	* @param autoLogin If this flag is set the login will be done automatically and the project will be created automatically.
	* @param userAuth a user authentification used for the resolution, may be null.
	*
	* @return the resolved node.
	*/
	public static Node resolveMoniker(int sessionID, ObjectMoniker moniker, Node baseNode, String serverAddressCCS, boolean autoLogin, UserAuthentification userAuth)
		throws	UnknownHostException, CommandFailedException
	{
		ResolveParam param = new net.lorrerel.JXDK.params.ResolveParam();
    
		if (baseNode != null)
			param.setBaseNode(baseNode);
			
		// serverAddressCCS must not be null; an empty string selects the session's project group
		// instead of an address.
		if (serverAddressCCS.compareToIgnoreCase("") != 0)
		{
			InetAddress a = InetAddress.getByName(serverAddressCCS);
			param.setCCSServerAddress(a);
		}
		else
		{
			// Set the project group.
			MDKSession session = MDKSessionManager.getInstance().getSession(new Integer(sessionID));
			param.setProjectGroup(session.getProjectGroup());
		} 

		if (userAuth != null)
		{
			param.setAuthentification(userAuth);
		} 
		
		// With autoLogin false neither flag is set, so the defaults of ResolveParam apply.
		if (autoLogin)
		{
			param.setAutoLogin(autoLogin);
			param.setAutoCreateProject(autoLogin);
	    }
		return moniker.resolve(param);
  	}

	/**
	 * Sets the shutdown timeout - i.e. the number of milliseconds that the
	 * session will wait for a shutdown to complete before the scripting engine 
	 * asks for an immediate termination of the WorkerForClient process.
	 * sto is a long value or Long object of milliseconds to wait for a 
	 * session shutdown to occur before forcing termination of the 
	 * WorkerForClient.
	 *
	 * @param sessionID the session ID.
	 * @param sto the time in milliseconds until termination of worker occurs.
	 */
	public static void setShutdownTimeout(int sessionID, long sto) throws InvalidSessionIdException
	{
		MDKSession session = MDKSessionManager.getInstance().getSession(new Integer(sessionID));
		session.setShutdownTimeout(sto);
	}
	
	/**
	 * Gets the shutdown timeout - i.e. the number of milliseconds that the
	 * session will wait for a shutdown to complete before the scripting engine 
	 * asks for an immediate termination of the WorkerForClient process.
	 * 
	 * @return the number of milliseconds spent waiting for a shut down to occur.
	 */
	public static long getShutdownTimeout(int sessionID) throws InvalidSessionIdException
	{
		MDKSession session = MDKSessionManager.getInstance().getSession(new Integer(sessionID));
		return session.getShutdownTimeout();

	}

	/** 
	 * Create a Project object
	 * @param servername the TCP/CCS server name/address of the repository
	 * @param projectname the name of the project
	 * @param username a user name
	 * @param password a password
	 */
	public static ProjectNode getProject(String servername, String projectname, String username, String password) 
		throws UnknownHostException, CommandFailedException
	{
		InetAddress host = null;
		try
		{
			// An unresolvable host is not fatal; the Project is created with a null address and
			// the name alone.
			host = InetAddress.getByName(servername);
		}
		catch (UnknownHostException e)
		{
			host = null;
		}
  
		Project pro = new Project(host, servername, projectname);
  
		// Create an user authentification object.
		UserAuthentification userAuth = UserAuthentification.fromClearStringPassword(username, password);

		return new ProjectNode(pro, userAuth, null);
	}

	/**
	 * Set the reservation project flag
	 * @param sessionID the session ID
	 * @param flag the flag, passed to the session as license key
	 */
	public static void setReservedFlag(int  sessionID, String flag) throws InvalidSessionIdException
	{
		MDKSession session = MDKSessionManager.getInstance().getSession(new Integer(sessionID));
		session.setLicenseKey(flag);
	}

	/**
	* To log server activity like called command through the JXDK on a file.
	* @param logActivity if true and a file path is given, all server activity is dumped in that file.
	* @param filepath the path of the log file
	*/
	public static void logServerActivity(boolean logActivity, String filepath)
	{
		MDKServerActivityListener listener = MDKServerActivityListener.getInstance();
            
		// Check the file path.
		boolean validPath = false;

		// A null or empty path always removes the listener, even when logActivity is true.
		if (filepath != null && filepath.compareTo("") != 0)
		{
			listener.setPlatformFile(filepath);
			validPath = true;
	    }
	

		if (logActivity && validPath)
		{
			ActivityInfo.getInstance().addServerActivityListener(listener);
	    }
		else
		{
			ActivityInfo.getInstance().removeServerActivityListener(listener);
	    }
	}

	/**
	* Returns a configuration property of the MAE.
	* @param propName the name of the property e.g. "MainRemoteFolder" or "com.dratetro.network.useCIFSPath"
	* @return a String representation of the property; if there is no such property an empty string will be returned.
	*/	
	public static String getConfigurationProperty(String propName)
	{
		Configuration conf = Configuration.getInstance();
		Object prop = conf.get(propName);
		if (prop == null)
		{
			return "";
	    }
		else
		{
			return prop.toString();
	    }
	}

	/**
	* @return the absolute path of the log folder
	*/	
	public static String getLogFolder()
	{
		File folder = FileUtilities.getLogFolder(true);
		return folder.getAbsolutePath();
	}
	
	/**
	 * Updates the children found under a given collection node.
  	 * By default this method will update all children of the folder represented by the node.
 	 * If <code>recursive</code> is set to true, the children of descendant 
     * container nodes (those which also provide a <code>Children</code> object), 
     * will also be updated.
	 * 
	 * @param recursive flag signaling, whether recursion should take place
	 * @return false if the node isn't a collection node, otherwise the result of the update
	 */
	 public static boolean updateIfNeeded(Node node, boolean recursive)
	 throws CommandFailedException
	 {
	 	net.lorrerel.JXDK.Children cl = node.children();   
	 	// A node without children is not a collection node and gives false.
	 	if (cl == null)
	 	{ // node isn't a collection node
	 		return false;
	 	}
	 	
	 	return cl.updateIfNeeded(recursive);
	 }

	/**
	 * Converts a net.lorrerel.console.mdk.hppObjects.MDKHPPVariantArrayObject into a Java List.
	 * @param variantArray the variant array object
	 * @return a list of objects
	 */
	public static List variantArrayToJavaList(MDKHPPVariantArrayObject variantArray)
	{
		return variantArray.getJavaList();
	}

	/**
	 * Converts a Java List into a net.lorrerel.console.mdk.hppObjects.MDKHPPVariantArrayObject.
	 * @param list of Strings
	 * @return stub object corresponding to this list of strings
	 */	
	public static MDKHPPVariantArrayObject javaListToVariantArray (int sessionID, List list)
	{
		return new MDKHPPVariantArrayObject(sessionID, list);
	}

	/**
	 * Extracts the next maxObjects elements of a given NodeCollection's iterator; these elements are put to the session
	 * and a corresponding stub-object (an array of LONGs) is created. The session of the Worker must be the same with that was obtained as this method's parameter. 
	 * @param sessionlID the session ID
	 * @param it a NodeIterator; it can be obtained from a NodeCollection object  
	 * @param maxObjects the maximum number of elements to be extracted 
	 * @return a stub object holding the results 
	 */	 
	public static MDKHPPLongArray nextIteratorElements(int sessionID, long projectID ,NodeIterator it, int maxObjects) throws CommandFailedException, InvalidSessionIdException
	{
		Long pID = new Long(projectID);
		MDKSession session = MDKSessionManager.getInstance().getSession(new Integer(sessionID));
		MDKHPPLongArray longArray = new MDKHPPLongArray();
		int counter =0;
		Node node;
		// At most maxObjects nodes are taken; a value of 0 or less returns an empty array and
		// leaves the iterator untouched.
		while (it.hasNext() && counter<maxObjects)
		{
			counter++;
			node = it.nextNode();
			// Each node is added to the session and its new object ID is returned to the caller.
			Long objID = session.addObject(pID, node);
			longArray.add(objID);
		}
		return longArray;
	}

	/**	 

	* Gets a net.lorrerel.console.mdk.hppObjects.MDKHPPObjectInfoArray containing net.lorrerel.console.mdk.hppObjects.ObjectInfo objects as parameter for the constructor.
    * To create these ObjectInfo objects the net.lorrerel.console.mdk.hppObjects.ObjectInfo constructor can be used to. This constructor gets a 3 parameters
    * of type LONG (sessionID,projectID and objectID) specifying the handle locating the object.
    * The ObjectInfo objects must have the same sessionID like the session for which the command was called.
    * Objects that are not DbNodes are skipped.
	* @param sID the session ID
	* @param array an object of type net.lorrerel.console.mdk.hppObjects.MDKHPPObjectInfoArray as parameter for this method
    * @return a NodeListNodeCollection containing the nodes.
	*/ 
	public static NodeCollection createNodeCollection(int sID, MDKHPPObjectInfoArray array) throws InvalidSessionIdException, InvalidObjectIdException
	{
			
		ArrayList nodes= new ArrayList ();
		ArrayList objects =  new ArrayList(array.getArray());
		MDKSession session = MDKSessionManager.getInstance().getSession(new Integer(sID));
		int size = objects.size();
		for (int elem=0;elem<size;elem++)
		{
			MDKHPPObjectInfoArray.ObjectInfo objectInfo = (MDKHPPObjectInfoArray.ObjectInfo)objects.get(elem);
			Long projectID = new Long(objectInfo.getProjectID());
			int nodeSessionID = objectInfo.getSessionID();
			// One object from another session fails the whole call, even after earlier objects
			// were checked.
			if (nodeSessionID != sID)
			{
				throw new InvalidSessionIdException();
			}
			Long objectID = new Long(objectInfo.getObjectID());
			Object object = session.getObject(projectID,objectID);
			// Objects that are not DbNodes, and ones the session returns as null, are skipped
			// without notice.
			if (object instanceof DbNode)
				nodes.add((DbNode)object);
		}
		
		return new NodeListNodeCollection(nodes);
	}
	
	
	/**
	 * This is similar to <code>createNodeCollection()</code> except that it accepts a
	 * <code>MDKHPPVariantArrayObject</code> that contains the object monikers for the nodes
	 * to be added to the collection.
	 * 
	 * @param sID the session id.
	 * @param array the variant array with the object monikers for the nodes.
	 * @return a node collection derived from <code>NodeCollection</code>.
	 * @throws InvalidSessionIdException
	 * @throws InvalidObjectIdException
	 * @throws CommandFailedException
	 */
	public static NodeCollection createNodeCollectionFromMonikers(int sID, MDKHPPVariantArrayObject array) 
			throws InvalidSessionIdException, InvalidObjectIdException, CommandFailedException
	{
		// The default for caching comes from the configuration key read when the class is loaded.
		return createNodeCollectionFromMonikers(sID, array, useMonikerListNodeCollectionPropertiesCache);
	}
	
	/**
	 * This is similar to <code>createNodeCollection()</code> except that it accepts a
	 * <code>MDKHPPVariantArrayObject</code> that contains the object monikers for the nodes
	 * to be added to the collection. In addition a flag that decides whether the node collection
	 * shall be cached is evaluated. If set to <code>true</code> the optimized collection is returned,
	 * otherwise the plain moniker list collection is returned.
	 * 
	 * @param sID the session id.
	 * @param array the variant array with the object monikers for the nodes.
	 * @param cacheProperties a flag that decides whether a collection that has cached properties of the contained 
	 * nodes after a call to <code>getProperties</code> shall be returned.
	 * @return a node collection derived from <code>NodeCollection</code> which may be optimized depending on the
	 * value of <code>cacheProperties</code>.
	 * @throws InvalidSessionIdException
	 * @throws InvalidObjectIdException
	 * @throws CommandFailedException
	 */
	public static NodeCollection createNodeCollectionFromMonikers(int sID, 
																  MDKHPPVariantArrayObject array, 
																  boolean cacheProperties) 
			throws InvalidSessionIdException, InvalidObjectIdException, CommandFailedException
	{

		ArrayList nodes= new ArrayList ();
		ArrayList objects =  new ArrayList(array.getArray());
		MDKSession session = MDKSessionManager.getInstance().getSession(new Integer(sID));
		
		// Construct the list of object monikers
		List monikers = new ArrayList(objects.size());
		for (int elem = 0, cElems = objects.size(); elem < cElems; ++elem)
		{
			MDKHPPVariantObject variant = (MDKHPPVariantObject)objects.get(elem);
			Object object = variant.getObject();
			// Every element must be a moniker string; the first element that is not aborts the
			// call.
			if (!(object instanceof String)) {
				throw new IllegalArgumentException("The passed in moniker is not a string.");
			}
			monikers.add(new ObjectMoniker((String) object));
		}
		
		ResolveParam param = new ResolveParam();
		param.setProjectGroup(session.getProjectGroup());
		
		NodeCollection result = null;
		if (cacheProperties)
		{
			result = new MonikerListNodeCollection(monikers, param).optimize();
		}
		else
		{
			result = new MonikerListNodeCollection(monikers, param);
		}
		
		return result;
	}

	/**	 
	* Simplification of a network round trip when properties of all elements of a collection need to be read.
    * The method evaluates the properties. It follows the proxy pattern and returns an object of type
    * MDKVariantStubContainer .
	* @param collection the node collection.
	* @param properties the properties to be read.
	* @param retMoniker whether the moniker of each node is returned.
	* @param retTargetMoniker whether the moniker of the link target is returned.
	* @return an object of type MDKVariantStubContainer 
	*/ 
	public static MDKVariantStubContainer nodeCollectionGetProperties (NodeCollection collection, List<PropertyKey> properties, boolean retMoniker, boolean retTargetMoniker)
	{
		List<PropertyKey> resolveProps;
		// The link properties are only added to the resolve list; the command still receives the
		// caller's list, so the extra values are not returned as columns.
		if(retTargetMoniker) {
		    // Need these props for determination of moniker of j.n.JXDK.LinkNode target.
			resolveProps = new ArrayList<PropertyKey>(properties);
			resolveProps.addAll(LinkNode.LINK_PROPERTIES);
		} else {
			resolveProps = properties;
		}
		
		// create proxy object with MDKHPPNodeCollectionGetPropertiesObject for real work
		collection = collection.resolve(resolveProps);
		MDKForeachNodeCollectionGetPropertiesCommand cmd = new MDKForeachNodeCollectionGetPropertiesCommand(null, properties, retMoniker, retTargetMoniker);
		MDKHPPNodeCollectionGetPropertiesObject object = new MDKHPPNodeCollectionGetPropertiesObject(collection, cmd);
		return new MDKVariantStubContainer(object);
	}
	
	/**	 
	* Simplification of a network round trip when properties of all elements of an iterator need to be read.
    * The method evaluates the properties. It follows the proxy pattern and returns an object of type
    * MDKVariantStubContainer .
	* @param sessionID the session ID.
	* @param it the iterator over a node collection 
	* @return an object of type MDKVariantStubContainer 
	*/ 
	public static MDKVariantStubContainer nodeCollectionGetNextProperties(int sessionID, 
															long projectID, 
															NodeIterator it, 
															int maxObjects, 
															List properties, 
															boolean retMoniker, 
															boolean retTargetMoniker) 
		throws CommandFailedException
	{
		// create proxy object with MDKHPPNodeCollectionGetNextPropertiesObject for real work
		MDKHPPNodeCollectionGetNextPropertiesObject object = 
			new MDKHPPNodeCollectionGetNextPropertiesObject(sessionID, 
															projectID, 
															it, 
															maxObjects, 
															properties, 
															retMoniker, 
															retTargetMoniker);
		return new MDKVariantStubContainer(object);
	}
	

	private static boolean useMonikerListNodeCollectionPropertiesCache;

	/** Configuration key that is used to determine whether the caching of the properties of
	 * nodes in node collections shall take place on a per collection basis. */ 
	public static final String USE_CACHING_MONIKERLISTNODECOLLECTION_CONFIGURATION_KEY = "com.dratetro.workgroup.collections.MonikerListNodeCollection.UsePropertiesCache";

	static {
		// Read once when the class loads; later configuration changes are not seen.
		useMonikerListNodeCollectionPropertiesCache = Configuration.getInstance().getBoolean(
				USE_CACHING_MONIKERLISTNODECOLLECTION_CONFIGURATION_KEY, false);
	}

    /** ID used when no data type matches. */
	static final int NONE = 0;
	/** ID for the error type. */
    static final int ERR = 1;
	/** ID of the value representing a boolean variable. */
	static final int BOOL = 2;
	/** ID for the Int data type. */
	static final int INT = 3;
	/** ID for the Int64 data type. */
	static final int INT64 = 4;
	/** ID for the net.lorrerel.JXDK.Node type. */
	static final int NODE = 5;
	/** ID for the net.lorrerel.JXDK.npi.interfaces.Dependency type. */
	static final int DEPENDENCY= 6;
	/** ID for the net.lorrerel.JXDK.BranchNode type. */
	static final int BRANCHNODE = 7;
	/** ID for the net.lorrerel.JXDK.ChangeSetNode type. */
	static final int CHANGESETNODE = 8;
	/** ID for the Int64 time type. */
	static final int INT64TIME = 9;
	/** ID for a generic MDK script object. */
	static final int JXDKBASEOBJECT = 10;
	/** ID for a node collection. */
	static final int NODECOLLECTION = 11;
	/** ID for a node generator. */
	static final int NODEGENERATOR = 12;
	/** ID for an object array. */
	static final int OBJECTARRAY = 13;
	/** ID for an object moniker. */
	static final int OBJECTMONIKER = 14;
	/** ID for a project node. */
	static final int PROJECTNODE = 15;
	/** ID for a property key. */
	static final int PROPERTYKEY = 16;
	/** ID for a property map. */
	static final int PROPERTYMAP = 17;
	/** ID for a server node. */
	static final int SERVERNODE = 18;
	/** ID for a string. */
	static final int STRING = 19;
	/** ID for a string array. */
	static final int STRINGARRAY = 20;
	/** ID for a user authentication. */
	static final int USERAUTHENTICATION = 21;
	/** ID for a variant array. */
	static final int VARIANTARRAY = 22;
	/** ID for a variant pair. */
	static final int VARIANTPAIR = 23;
	/** ID for used to reset an attribute whose aggregated collection consists of many data items. */
    static final int DELIMITER = 24;
	/** ID for a return type VOID. */
	static final int VOID = 25;
    /** END marker. */
    static final int LAST_TYPE = 25;
}
