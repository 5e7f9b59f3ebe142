package com.dratetro.workgroup.actions;

import static com.dratetro.workgroup.actions.StandIn.child;
import static com.dratetro.workgroup.actions.StandIn.project;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.dratetro.workgroup.abplugins.interfaces.AvCheckinFolderCmd;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.commands.DeleteLocalCopyCommand;
import net.lorrerel.JXDK.commands.ImportCommand;
import net.lorrerel.JXDK.commands.RetryPolicy;
import net.lorrerel.platform.PlatformManager;

/** Import of a local file (upload through the transfer paths) and delete local copy against the server stand-in. */
public class ImportJobsTest {

	@Test
	public void importThenDeleteLocalCopy() throws Exception {
		ProjectNode project = project();
		// A new temp directory each run, so no file left from an earlier run is picked up as
		// shot.wav.
		File file = new File(Files.createTempDirectory("import").toFile(), "shot.wav");
		Files.write(file.toPath(), new byte[] {4, 5, 6, 7});
		// as ImportAction's executor imports a dropped file
		ImportCommand imp = ImportCommand.create(PlatformManager.fileFromLocalPath(file));
		imp.setComment("recorded");
		// Without a local copy, getLocalFile below would have no bytes to compare.
		imp.setCreateLocalCopy(true);
		imp.executeImport(new ResponseHandler(), project);
		VersionControlFileNode shot = (VersionControlFileNode) child(project, "shot.wav");
		File local = shot.getLocalFile().toFile();
		assertArrayEquals(new byte[] {4, 5, 6, 7}, Files.readAllBytes(local.toPath()));
		// as DeleteLocalCopyAction's executor runs it: the local file goes, the asset stays
		DeleteLocalCopyCommand delete = DeleteLocalCopyCommand.create();
		delete.setRetryPolicy(RetryPolicy.ASK);
		delete.execute(new ResponseHandler(), shot);
		// Only the local file goes. The asset is still listed in the project afterwards.
		assertFalse(local.exists());
		assertTrue(child(project, "shot.wav") != null);
	}

	/** Debug > Av import with System selected: no check-in runs there, and it is refused with a message. */
	@Test(expected = CommandFailedException.class)
	public void clipCheckInIntoSystemIsRefused() throws Exception {
		AvCheckinFolderCmd checkin = AvCheckinFolderCmd.create();
		checkin.setBinaryFile("shot.xml");
		// The expected exception must come from this execute. Any CommandFailedException thrown
		// earlier in the method would also pass the test.
		checkin.execute(new ResponseHandler(), child(project(), "System"));
	}
}
