/*
 * Resolves per-user folders for the configured product (application data, local data, logs,
 * preferences, cache and temp) and can create them on disk. A single instance built at class load
 * picks a PathnameStrategy once: the Unix variant when the platform's generic OS flavor is "unix",
 * otherwise the default one. Each public getter asks the strategy for a path, which is usually a
 * platform special folder plus the product name, falling back to the application data folder, and
 * then calls createOnDisk. Log and cache paths can be overridden by configuration keys. Any call
 * that needs the product name throws IllegalStateException if the configuration lacks one.
 */
package net.lorrerel.common;

import java.io.File;

import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

public class FileUtilities {
	private static FileUtilities instance = new FileUtilities();

	private PathnameStrategy strategy;

	private FileUtilities() {
		// The strategy is fixed for the life of the JVM, since the instance is created only once.
		if (PlatformManager.getGenericOSFlavor().equals("unix")) {
			strategy = new UnixPathnameStrategy();
		} else {
			strategy = new DefaultPathnameStrategy();
		}
	}

	private PathnameStrategy getStrategy() {
		return strategy;
	}

	private static FileUtilities getInstance() {
		return instance;
	}

	public static File getTempFolder(boolean createOnDisk) {
		File temp = getInstance().getStrategy().getTempFolder(
				getProductName());

		createOnDisk(temp, createOnDisk);
		return temp;
	}

	public static File getApplicationDataFolder(boolean createOnDisk) {
		File appData = getInstance().getStrategy().getApplicationDataFolder(
				getProductName());

		createOnDisk(appData, createOnDisk);
		return appData;
	}

	public static File getLocalApplicationDataFolder(boolean createOnDisk) {
		File appData = getInstance().getStrategy()
				.getLocalApplicationDataFolder(getProductName());

		createOnDisk(appData, createOnDisk);
		return appData;
	}

	public static File getLogFolder(boolean createOnDisk) {
		final File result;
		// A configured directory takes precedence over the strategy, so the product name is only
		// required when this key is absent.
		String logPath = getPathFromConfiguration("net.lorrerel.common.Log.directory");
		if (logPath == null) {
			result = getInstance().getStrategy().getLogFolder(
					getProductName());
		} else {
			result = new File(logPath);
		}

		createOnDisk(result, createOnDisk);
		return result;
	}

	public static File getPreferencesFolder(boolean createOnDisk) {
		return getPreferencesFolder(getProductName(), createOnDisk);
	}

	private static File getPreferencesFolder(String productName,
			boolean createOnDisk) {
		File prefs = getInstance().getStrategy().getPreferencesFolder(
				productName);

		createOnDisk(prefs, createOnDisk);
		return prefs;
	}

	public static File getCacheFolder(boolean createOnDisk) {
		String path = getPathFromConfiguration("net.lorrerel.JXDK.cache.DiskCache.diskCacheBase");
		File cacheFolder = null;
		if (path == null) {
			cacheFolder = getInstance().getStrategy().getCacheFolder(
					getProductName());
		} else {
			cacheFolder = new File(path);
		}

		createOnDisk(cacheFolder, createOnDisk);
		return cacheFolder;
	}

	private static String getPathFromConfiguration(final String key) {
		String path = Configuration.getInstance().getString(key);
		if (path != null) {
			// Configured paths use '/' as the separator; for example, "logs/app" becomes
			// "logs\app" where the separator is a backslash, before
			// StringUtilities.replaceProperties runs against the system properties.
			path = path.replace('/', File.separatorChar);
			path = StringUtilities.replaceProperties(path, System
					.getProperties());
		}

		return path;
	}

	private static String getProductName() {
		String productName = Configuration.getInstance().getProductName();

		if (productName == null)
			throw new IllegalStateException(
					"Product name not specified in configuration.");

		return productName;
	}

	private static void createOnDisk(File file, boolean createOnDisk) {
		// mkdirs also creates any missing parent folders, and an existing folder is left
		// untouched.
		if (createOnDisk)
			file.mkdirs();
	}

	private static class DefaultPathnameStrategy implements PathnameStrategy {
		public File getApplicationDataFolder(String productName) {
			PlatformFile file = PlatformManager
					.getSpecialFolder(PlatformManager.FolderType.APPLICATION_DATA);

			// Null means the platform offers no such special folder, so a product folder under the
			// home directory is used instead.
			if (file != null) {
				return new File(file.toFile(), productName);
			} else {
				return getDefaultApplicationDataFolder(productName);
			}
		}

		protected File getDefaultApplicationDataFolder(String productName) {
			return new File(System.getProperty("user.home"), productName);
		}

		public File getCacheFolder(String productName) {
			PlatformFile file = PlatformManager
					.getSpecialFolder(PlatformManager.FolderType.USER_CACHES);

			// Fallback chain: USER_CACHES plus the product name; otherwise the local application
			// data folder plus "cache", which can itself fall back to the application data folder.
			if (file != null)
				return new File(file.toFile(), productName);
			else
				return new File(getLocalApplicationDataFolder(productName), "cache");
		}

		public File getLocalApplicationDataFolder(String productName) {
			PlatformFile file = PlatformManager
					.getSpecialFolder(PlatformManager.FolderType.LOCAL_APPLICATION_DATA);

			if (file != null)
				return new File(file.toFile(), productName);
			else
				return getApplicationDataFolder(productName);
		}

		public File getLogFolder(String productName) {
			PlatformFile file = PlatformManager
					.getSpecialFolder(PlatformManager.FolderType.USER_LOGS);

			if (file != null)
				return new File(file.toFile(), productName);
			else
				return getApplicationDataFolder(productName);
		}

		public File getPreferencesFolder(String productName) {
			PlatformFile file = PlatformManager
					.getSpecialFolder(PlatformManager.FolderType.USER_PREFERENCES);

			if (file != null)
				return new File(file.toFile(), productName);
			else
				return getApplicationDataFolder(productName);
		}

		public File getTempFolder(String productName) {
			// The product name is ignored here, so all products share the JVM temp directory.
			return new File(System.getProperty("java.io.tmpdir"));
		}
	}

	/**
	 * Only the home-directory fallback differs: with user.home set to /home/u and product app, it
	 * yields /home/u/.app instead of /home/u/app.
	 */
	private static class UnixPathnameStrategy extends
			DefaultPathnameStrategy {

		@Override
		protected File getDefaultApplicationDataFolder(String productName) {
			return new File(System.getProperty("user.home"), "."
					+ productName);
		}
	}

	private interface PathnameStrategy {
		File getApplicationDataFolder(String productName);

		File getLocalApplicationDataFolder(String productName);

		File getLogFolder(String productName);

		File getPreferencesFolder(String productName);

		File getCacheFolder(String productName);

		File getTempFolder(String productName);
	}
}
