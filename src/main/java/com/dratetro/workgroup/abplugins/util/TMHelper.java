package com.dratetro.workgroup.abplugins.util;

import java.lang.reflect.Method;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.Log;
import net.lorrerel.common.PluginClassLoader;

/**
 * Static helper class for the TM plugin logic.
 * 
 */
public class TMHelper
{
    /**
     * These fields are set only by the static initializer; if any lookup there throws, the ones
     * after it stay null and mLoadedOk stays false.
     */
    protected static Class mTMClass = null;
    protected static Method mTMWorkgroupTransferMethod = null;
    protected static Method mTMSelectTMMethod = null;
    protected static Method mTMCheckConnectivityMethod = null;

    protected static boolean mLoadedOk = false;
    
	// quick static initializer which sets up the TM class stuff
	// so we don't have to continuously do slow operations (ie: Class.forName)
	static {
		// do this in a try.  if this fails, then obviously TM not installed, therefore,
		// it will not be possible to perform workgroup transfer
		try
		{
			// These types will be used through reflection to load the TM functions 
			// only when we will actually use them (therefore only if ABTM is installed)
			mTMClass = Class.forName("com.dratetro.workgroup.tm.abutils",true,PluginClassLoader.getInstance());

			// Class.forName never returns null; a missing class throws and is caught below.
			if ( mTMClass != null )
			{
				// The parameter types must match the declared signature exactly, or
				// getDeclaredMethod throws NoSuchMethodException and the plugin counts as not
				// loaded.
				Class[] csa = new Class[5];
				csa[0] = String.class;
				csa[1] = String.class;
				csa[2] = String.class;
				csa[3] = String.class;
				csa[4] = List.class;
				mTMWorkgroupTransferMethod = mTMClass.getDeclaredMethod("workgroupTransfer",csa);
				
				Class[] csa1 = new Class[1];
				csa1[0] = List.class;
				mTMSelectTMMethod = mTMClass.getDeclaredMethod("selectTM",csa1);
				
				Class[] csa2 = new Class[1];
				csa2[0] = String.class;
				mTMCheckConnectivityMethod = mTMClass.getDeclaredMethod("checkConnectivity",csa2);
				
				// Set last, so true means every Method field above is non-null.
				mLoadedOk = true;
			}
		}
		catch ( Throwable tmThrowable )
		{
			// Throwable is caught so that a missing plugin class, including a linkage error, does
			// not fail loading of TMHelper itself; callers check loadedOk() instead.
			Log.writeError("TMHelper.static, Plug-in FAILED to initialize properly");
			Log.write(tmThrowable);
		}
	}

	/**
	 * Private and never called, so the class cannot be instantiated.
	 */
	private TMHelper() throws Exception
	{
		// to enforce that this cannot be instantiated
	}

	public static boolean loadedOk()
	{
		return mLoadedOk;
	}
	
    /**
     *  Executes a workgroup transfer through the Transfer Manager plugin.
     *  Throws an exception if any troubles occurred.
     * 
     * @param localTM
     * @param remoteTM
     * @param username
     * @param destinationWorkspace
     * @param binaries
     * @throws Exception
     */
	public static void workgroupTransfer(String localTM, String remoteTM, String username, String destinationWorkspace, List binaries)
		throws Exception
	{
		Exception failureException = null;
		
		// Without the plugin this throws a localized exception instead of failing on a null
		// Method.
		if ( !loadedOk() )
		{
			failureException = new Exception(GuiLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.util.TMHelper.FailedInitialization"));
		}
		else
		{
			Object[] oa = new Object[5];
			oa[0] = localTM;
			oa[1] = remoteTM;
			oa[2] = username;
			oa[3] = destinationWorkspace;
			oa[4] = binaries;
			
			// Static method, so the target is null; an exception thrown by the plugin comes out
			// wrapped in InvocationTargetException.
			mTMWorkgroupTransferMethod.invoke(null,oa);
		}

		if ( failureException != null )
			throw failureException;
	}

    /**
     *  Gets the local (ABSrv) Transfer Manager from  list of TMs.
     * 
     * @param tmlist
     * @return
     * @throws Exception
     */
	public static String selectTM(List tmlist)
		throws Exception
	{
		Exception failureException = null;
		String selectedTM = null;

		if ( !loadedOk() )
		{
			failureException = new Exception(GuiLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.util.TMHelper.FailedInitialization"));
		}
		else
		{
			Object[] oa = new Object[1];
			oa[0] = tmlist;
			// The cast fails with ClassCastException if the plugin method returns something other
			// than a String.
			selectedTM = (String)mTMSelectTMMethod.invoke(null,oa);
		}

		if ( failureException != null )
			throw failureException;
			
		return selectedTM;
	}
	
    /**
     *  Checks if the host name is reachable.
     * 
     * @param hostname
     * @return
     * @throws Exception
     */
	public static boolean checkConnectivity(String hostname)
		throws Exception
	{
		Exception failureException = null;
		boolean connected = false;
		
		if ( !loadedOk() )
		{
			failureException = new Exception(GuiLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.util.TMHelper.FailedInitialization"));
		}
		else
		{
			// The Java reflection stuff only allows us return Object (and not a basic type).
			// That's why we have to use this Boolean to return a basic type
			Boolean connectedAsBoolean;
			Object[] oa = new Object[1];
			oa[0] = hostname;
			connectedAsBoolean = (Boolean)mTMCheckConnectivityMethod.invoke(null,oa);
			
			// A null return from the plugin would throw NullPointerException here.
			connected = connectedAsBoolean.booleanValue();
		}

		if ( failureException != null )
			throw failureException;
			
		return connected;
	}
	
}
