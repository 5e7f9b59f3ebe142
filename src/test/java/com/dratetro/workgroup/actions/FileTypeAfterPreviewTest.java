package com.dratetro.workgroup.actions;

import static com.dratetro.workgroup.actions.StandIn.child;
import static com.dratetro.workgroup.actions.StandIn.project;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import net.lorrerel.GUI.activation.ActivationUtilities;
import net.lorrerel.GUI.activation.NodeMimeTypeDataSource;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.ImportCommand;
import net.lorrerel.platform.PlatformManager;

/**
 * The Content view's type of a text file and a picture in the project stays text/plain and
 * image/png once the preview of the project selected in the Tree has set up the program's file
 * type maps in place of the library's.
 */
public class FileTypeAfterPreviewTest {

	private static String type(ProjectNode project, String name) throws Exception {
		return new NodeMimeTypeDataSource(child(project, name)).getContentType();
	}

	@Test
	public void fileTypesStayAfterTheFirstPreview() throws Exception {
		ProjectNode project = project();
		File folder = Files.createTempDirectory("types").toFile();
		for (String name : new String[] {"notes.txt", "blue.png"}) {
			File file = new File(folder, name);
			// The content is a single byte, so the expected types must come from the file names.
			Files.write(file.toPath(), new byte[] {1});
			// Each file is imported at the project's top level, where child finds it by name.
			ImportCommand.create(PlatformManager.fileFromLocalPath(file)).executeImport(new ResponseHandler(), project);
		}
		// as the player view asks for the preview of the project selected in the Tree
		ActivationUtilities.getCommand(ActivationUtilities.COMMAND_NAME_PREVIEW, new NodeMimeTypeDataSource(project));
		// The types are asked only after the preview call, which is the point of the test: they
		// must survive it.
		assertEquals("text/plain", type(project, "notes.txt"));
		assertEquals("image/png", type(project, "blue.png"));
	}
}
