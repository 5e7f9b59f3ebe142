package com.dratetro.workgroup.abplugins.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.common.PluginClassLoader;

/**
 * The client side of the data movement services (transcode, archive, restore, copy and move of
 * media): their presets ("profiles") and the submission of jobs. Like the transfer manager, the
 * service client is a plug-in loaded by reflection (class
 * <code>com.dratetro.workgroup.dms.dmsutils</code>); without it every call fails. A failure inside the
 * plug-in comes as the InvocationTargetException that wraps it.
 */
public class DMSHelper
{
	public static final String QUALITY_HIGHEST = "Highest";
	public static final String QUALITY_LOWEST = "Lowest";

	private static final String PLUGIN_CLASS = "com.dratetro.workgroup.dms.dmsutils";

	/**
	 * Null before login and after logout. It is passed to the plug-in as it is, so calls made
	 * before login send null.
	 */
	private Object session;

	private static Object invoke(String name, Class<?>[] types, Object... args) throws CommandFailedException, InvocationTargetException
	{
		try
		{
			// The class is looked up and initialized on every call, not cached.
			Class<?> plugin = Class.forName(PLUGIN_CLASS, true, PluginClassLoader.getInstance());
			// The method must be static and declared with exactly these parameter types. Any other
			// reflective failure is reported as the client not being installed.
			Method method = plugin.getDeclaredMethod(name, types);
			return method.invoke(null, args);
		}
		catch (InvocationTargetException e)
		{
			// Rethrown before the broader catch, because InvocationTargetException is itself a
			// ReflectiveOperationException. Without it, a failure inside the plug-in would read as
			// "not installed".
			throw e;
		}
		catch (ReflectiveOperationException e)
		{
			throw new CommandFailedException("The data movement service client is not installed", e);
		}
	}

	/** Connects to the data movement service broker on the host as the user. */
	public void login(String clientName, String host, UserAuthentification authentification) throws CommandFailedException, InvocationTargetException
	{
		// The password is handed to the plug-in in plain text.
		session = invoke("login", new Class<?>[] {String.class, String.class, String.class, String.class}, clientName, host,
			authentification.getUserName(), authentification.getPlaintextPassword());
	}

	public void logout() throws CommandFailedException, InvocationTargetException
	{
		// If the plug-in's logout throws, the session stays set and logout can be called again.
		if (session != null)
			invoke("logout", new Class<?>[] {Object.class}, session);
		session = null;
	}

	/** The names of the presets of a service (provider). */
	@SuppressWarnings("unchecked")
	public Vector<String> getProfileNames(String provider) throws CommandFailedException, InvocationTargetException
	{
		return (Vector<String>) invoke("getProfileNames", new Class<?>[] {Object.class, String.class}, session, provider);
	}

	/** The profiles of a preset, each a map of its parameters, by profile name. */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, String>> getProfileParameters(String provider, String preset) throws CommandFailedException, InvocationTargetException
	{
		return (Map<String, Map<String, String>>) invoke("getProfileParameters", new Class<?>[] {Object.class, String.class, String.class}, session,
			provider, preset);
	}

	/** Submits a job (service, preset, the assets and their parameters). */
	public void submitBatch(HashMap<?, ?> job) throws CommandFailedException, InvocationTargetException
	{
		invoke("submitBatch", new Class<?>[] {Object.class, Map.class}, session, job);
	}
}
