/*
 * Checks a mailcap command map that can be edited. The first test reads a mailcap line that mixes
 * commands with other parameters and checks what gets listed. The second test edits a clone. The
 * third stores a command to a file and reads it back in a new map. A null file name gives a map
 * that is only read from streams.
 */
package net.lorrerel.common.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.activation.CommandInfo;

import org.junit.Test;

public class MutableMailcapCommandMapTest {
    @Test
    public void listsOnlyTheJavaCommandsOfALineThatAlsoCarriesOtherParameters() throws Exception {
        MutableMailcapCommandMap map = new MutableMailcapCommandMap(null);
        map.read(new ByteArrayInputStream(
                "text/plain; ; x-java-view=view.Text; print=lp; x-java-edit=edit.Text\n".getBytes("UTF-8")));

        CommandInfo[] commands = map.getAllCommands("text/plain");

        // Only view and edit are listed. The print parameter yields no command.
        assertEquals(2, commands.length);
        assertEquals("view.Text", map.getCommand("text/plain", "view").getCommandClass());
        // Each listed command must name the same class that a lookup by its name returns.
        for (CommandInfo command : commands) {
            assertEquals(map.getCommand("text/plain", command.getCommandName()).getCommandClass(),
                    command.getCommandClass());
        }
    }

    @Test
    public void aCommandAddedOrRemovedOnACloneLeavesTheOriginalAsItIs() throws Exception {
        MutableMailcapCommandMap map = new MutableMailcapCommandMap(null);
        map.read(new ByteArrayInputStream(
                "text/plain; ; x-java-view=view.Text; x-java-edit=edit.Text\n".getBytes("UTF-8")));

        // The clone gets one command added and one removed. Neither change may show in the
        // original.
        MutableMailcapCommandMap clone = map.clone();
        clone.addCommand("text/plain", "print", "print.Text");
        clone.removeCommand("text/plain", "view");

        assertNull(map.getCommand("text/plain", "print"));
        assertEquals("view.Text", map.getCommand("text/plain", "view").getCommandClass());
        assertEquals("print.Text", clone.getCommand("text/plain", "print").getCommandClass());
        assertNull(clone.getCommand("text/plain", "view"));
        // The command the clone did not touch is still there.
        assertEquals("edit.Text", clone.getCommand("text/plain", "edit").getCommandClass());
    }

    @Test
    public void aCommandTargetWithPlusAndPercentReadsBackAsStored() throws Exception {
        // A temporary file to store into. It is removed when the JVM exits.
        File file = File.createTempFile("commandMap", ".properties");
        file.deleteOnExit();
        MutableMailcapCommandMap map = new MutableMailcapCommandMap(file.getPath());
        // The text after the class name is kept as the command's arguments, and it holds both plus
        // signs and a percent sign.
        map.addCommand("text/plain", "edit", "edit.Exec /opt/notepad++/notepad++ %1");
        map.store();

        // A new map built on the same file, so the command comes back only through what store
        // wrote.
        MutableMailcapCommandMap reloaded = new MutableMailcapCommandMap(file.getPath());

        // The arguments must come back exactly as given, with the class name split off.
        assertEquals("/opt/notepad++/notepad++ %1",
                ((ComplexCommandInfo) reloaded.getCommand("text/plain", "edit")).getArguments());
    }
}
