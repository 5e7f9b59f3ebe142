package net.lorrerel.platform;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.UUID;

import net.lorrerel.common.FileUtilities;
import net.lorrerel.common.ResourceUtilities;
import net.lorrerel.common.StreamUtilities;

/**
 * <p>Utilities for working with PlatformFile objects.</p>
 *
 */

public class PlatformFileUtilities
{

	private static final PlatformFileUtilities singleton = new PlatformFileUtilities(); 

	// Makes the root working directory name unique per run
	private static final String RANDOM = UUID.randomUUID().toString();

	private PlatformFile rootTempDirectory;
	private PlatformFile rootWorkingDirectory;
	
	private PlatformFileUtilities()
	{

	}

	public static PlatformFileUtilities getInstance()
	{
		return singleton;
	}

	/**
	 * The file is returned even if it already existed, because the result of createNewFile is
	 * ignored.
	 */
	public PlatformFile createNewFile(PlatformFile dir, String fileName)
		throws IOException
	{
		PlatformFile newFile = PlatformManager.fileFromLocalPath(dir,fileName);
		newFile.createNewFile();
		return newFile;
   }

	/**
	 * mkdir creates only the last level, so the parent must exist. Its result is ignored, and the
	 * file is returned either way.
	 */
	public PlatformFile createNewDir(PlatformFile dir, String dirName)
	{
		PlatformFile newDir = PlatformManager.fileFromLocalPath(dir,dirName);
		newDir.mkdir();
		return newDir;
   }

	/**
	 * Creates a new directory whose name will be unique for this session
	 * and return the PlatformFile for it.
	 */
    public PlatformFile createWorkingDirectory(String userName)
		throws IOException
	{
		// An existing directory for this user name is deleted recursively first, so the caller
		// always gets an empty directory.
		PlatformFile rootWorkingDir = getRootWorkingDirectory();
		PlatformFile workingDir = PlatformManager.fileFromLocalPath(rootWorkingDir,userName);

		// need to clean up old one if it exists.

		if (workingDir.exists())
		{
			try {
				DefaultFileDelegate.getInstance().recursiveDelete(workingDir);
			}
			catch (IOException ex)
			{
				IOException ioe = new IOException("Could not delete old working directory from disk at " + workingDir);
				// Keeps the delete failure as the cause of the new exception.
				ioe.initCause(ex);
				throw ioe;
			}
		}
		// The result of mkdirs is ignored, so a failed creation is not reported here.
		workingDir.mkdirs();
		return workingDir;
    }


	public void compare(PlatformFile f1, PlatformFile f2)
		throws IOException
	{
		// Lengths are checked first, so files of different sizes fail before any content is read.
		long l1 = f1.getMetaData(PlatformFile.MetaDataKey.LENGTH);
		long l2 = f2.getMetaData(PlatformFile.MetaDataKey.LENGTH);

		if (l1 != l2)
		{
			throw new AssertionError("Length doesn't match. expected=" + l1 + " is=" + l2);
		}

		InputStream in1 = null;
		InputStream in2 = null;

		try
		{
			in1 = new BufferedInputStream(f1.getInputStream());
			in2 = new BufferedInputStream(f2.getInputStream());

			int b1;

			// Bytes are compared one at a time until both streams return -1 together. If one
			// stream ends early, its -1 differs from the other's byte and the method throws.
			do
			{
				b1 = in1.read();

				int b2 = in2.read();

				if (b1 != b2)
				{
					throw new AssertionError("Length doesn't match. expected=" + b1 + " is=" + b2);
				}

			} while (b1 != -1);
		}
		finally
		{
			if (in1 != null) in1.close();
			if (in2 != null) in2.close();
		}
	}

	public String getFileAsString(PlatformFile file)
		throws IOException
	{
		return getAsString(file.getInputStream());
	}

	public String getAsString(InputStream in)
		throws IOException
	{
		// InputStreamReader without a charset uses the platform default. Closing the reader also
		// closes the stream that was passed in.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));

		StringBuilder sb = new StringBuilder();

		// Reads in chunks of up to 1024 chars, and only the count actually read is appended.
		char[] chars = new char[1024];

		int charsRead;

		try
		{
			while ((charsRead = reader.read(chars)) != -1)
			{
				sb.append(chars, 0, charsRead);
			}
		}
		finally
		{
			reader.close();
		}

		return sb.toString();
	}

	/**
	 * Writes the suplied string to the given file.
	 *
	 * @param localFile The file to be written.
	 * @param stringToWrite The string of text to be written.
	 */
    public void writeToFile(PlatformFile localFile, String stringToWrite)
    throws IOException
	{
		// Text is encoded with the platform default charset.
		Writer writer = new BufferedWriter(new OutputStreamWriter(localFile.getOutputStream() ));

        try
		{
			writer.write(stringToWrite);
		}
		finally
		{
			writer.close();
		}
    }


	/**
	 * Writes the suplied content at the given URL to the given file.
	 *
	 * @param localFile The file to be written.
	 */
    public void writeToFile(PlatformFile localFile, URL newFileContent)
	throws IOException
	{
		OutputStream out = localFile.getOutputStream();

		try
        {
			// The output is opened before the URL connection, so the target is already open for
			// writing if connecting fails.
			InputStream in= newFileContent.openConnection().getInputStream();
			try
			{
				StreamUtilities.transfer(in,out);
			}
			finally
			{
				in.close();
			}
        }
		finally
		{
			out.close();
		}
    }


	/**
	 * Writes the suplied bytes to the given file.
	 *
	 * @param localFile The file to be written.
	 */
    public void writeToFile(PlatformFile localFile, byte[] dataToWrite)
		throws IOException
	{
		OutputStream out = localFile.getOutputStream();

		try
		{
			out.write(dataToWrite);
		}
		finally
		{
			out.close();
		}
    }

	/**
	 * Returns the "temp" directory within the root working directory, creating it if needed.
	 */

    public PlatformFile getTempDirectory()
		throws IOException
	{
		// mkdirs runs on every call and its result is ignored, so an existing directory is
		// returned as is.
		final String TEMP_DIR_NAME = "temp";
		PlatformFile tempDir = PlatformManager.fileFromLocalPath(getRootWorkingDirectory(),TEMP_DIR_NAME);
		tempDir.mkdirs();
		return tempDir;
    }

	/**
	 * Returns the root working directory of the current user, located in the system temp folder.
	 */

	public PlatformFile getRootWorkingDirectory()
	    throws IOException
	{
		// The path is computed once per instance. Nothing is created on disk here;
		// getTempDirectory and createWorkingDirectory create directories beneath it.
		if (rootWorkingDirectory == null)
		{
			rootWorkingDirectory = createRootWorkingDirectory();
		}
		return rootWorkingDirectory;
    }

	/**
	 * Returns the system temp folder.
	 */

	private PlatformFile getRootTempDirectory()
	{
		if (rootTempDirectory == null)
		{
			rootTempDirectory = createRootTempDirectory();
		}
		return rootTempDirectory;
    }


	private PlatformFile createRootTempDirectory()
	{
		return PlatformManager.fileFromLocalPath(FileUtilities.getTempFolder(true));
	}


	private PlatformFile createRootWorkingDirectory()
	{
		String userName = System.getProperty("user.name");
		// For user name u the name is "UnitTestWorkingDirectory-u-" followed by the UUID. The UUID
		// is fixed per run, so the path is stable within a run and unique across runs.
		String ROOT_DIR_NAME = "UnitTestWorkingDirectory-" + userName + "-" + RANDOM;
		return PlatformManager.fileFromLocalPath(getRootTempDirectory(),ROOT_DIR_NAME);
	}

	/**
	 * Returns a file that is the unpacked contents of the specified resource.
	 *
	 * @param resourceFilePath the absolute location of the resource within its JAR file.
	 */

	public PlatformFile unpackResource(String resourceFilePath)
	{
		return PlatformManager.fileFromLocalPath(ResourceUtilities.unpackResource(resourceFilePath, null, getClass()));
	}


	// Converts leading backslash separators to the local separator on systems where '\' is not the separator
	public static String toPlatformSpecificAbsolutePath(String absolutePath) {
		if(absolutePath == null) {
			throw new NullPointerException("path");
		}
		// Only paths that start with a backslash are changed, but then every backslash is
		// replaced. For example, "\a\b" becomes "/a/b" where the separator is '/'.
		if (absolutePath.startsWith("\\") && ! "\\".equals(File.separator))
		{
			absolutePath = absolutePath.replace('\\', File.separatorChar);
		}
		return absolutePath;
	}


}
