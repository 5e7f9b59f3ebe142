package net.lorrerel.common.activation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.CommandInfo;
import javax.activation.CommandMap;
import javax.activation.DataContentHandler;
import javax.activation.MimeType;

import net.lorrerel.common.ToStringHelper;

/** A command map that falls back to wildcard x commands.
 *  If no command is found for the requested mime type, for example
 *  {@code application/octet-stream}, then this map looks for the command
 *  in {@code application/x-*} and, after that, in {@code x-* / x-*}.
 *
 */
public class DefaultingCommandMap
    extends CommandMap {
    
    private static final Logger LOG =
            Logger.getLogger(DefaultingCommandMap.class.getName());
    
    private CommandMap commandMap;

    public DefaultingCommandMap(CommandMap commandMap) {
        this.commandMap = commandMap;
    }

    @Override
    public DataContentHandler createDataContentHandler(String mimeTypeString) {
        return commandMap.createDataContentHandler(mimeTypeString);
    }

    @Override
    public CommandInfo[] getAllCommands(String mimeTypeString) {
        ArrayList list = new ArrayList();
        list.addAll(Arrays.asList(commandMap.getAllCommands(mimeTypeString)));
        // The wildcard commands are appended even when exact matches exist, so a verb can repeat
        // in the result.
        list.addAll(Arrays.asList(getDefaultCommands(mimeTypeString)));
        return (CommandInfo[])list.toArray(new CommandInfo[list.size()]);
    }

    public CommandInfo[] getDefaultCommands(String mimeTypeString) {
        ArrayList list = new ArrayList();
        // A MIME string that fails to parse leaves this list empty without logging, so
        // getAllCommands returns only the exact matches.
        try {
            MimeType mimeType = new MimeType(mimeTypeString);
            // Parameters are dropped, so 'text/plain; charset=utf-8' becomes 'text/x-*'.
            MimeType wildcardMimeType1 = new MimeType(mimeType.getPrimaryType(), "x-*");
            list.addAll(Arrays.asList(commandMap.getAllCommands(wildcardMimeType1.toString())));
            MimeType wildcardMimeType2 = new MimeType("x-*", "x-*");
            list.addAll(Arrays.asList(commandMap.getAllCommands(wildcardMimeType2.toString())));
        }
        catch (Exception ex) {
            /* ignore */
        }
        return (CommandInfo[])list.toArray(new CommandInfo[list.size()]);
    }

    @Override
    public CommandInfo getCommand(String mimeTypeString, String command) {
        CommandInfo commandInfo = commandMap.getCommand(mimeTypeString, command);
        if (commandInfo == null) {
            try {
                MimeType mimeType = new MimeType(mimeTypeString);
                MimeType wildcardMimeType1 = new MimeType(mimeType.getPrimaryType(), "x-*");
                commandInfo = commandMap.getCommand(wildcardMimeType1.toString(), command);
                if (commandInfo == null) {
                    MimeType wildcardMimeType2 = new MimeType("x-*", "x-*");
                    commandInfo = commandMap.getCommand(wildcardMimeType2.toString(), command);
                }
            }
            catch (Exception ex) {
                // Unlike in getDefaultCommands, a parse failure here is logged at SEVERE before
                // null is returned.
                LOG.log(Level.SEVERE, "", ex);
                // ignore any problems with the mimetype.
            }
        }
        return commandInfo;
    }

    @Override
    public CommandInfo[] getPreferredCommands(String mimeTypeString) {
        // No wildcard fallback is applied here.
        return commandMap.getPreferredCommands(mimeTypeString);
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .append("commandMap", commandMap)
                .toString();
    }


}
