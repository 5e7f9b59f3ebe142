/*
 * Combines several command maps into one and consults them in the order they were added.
 * ActivationLoader adds the user, client and default maps, each wrapped in a DefaultingCommandMap,
 * then installs the list as the framework's default command map. A single-command lookup returns
 * the first hit, while the all and preferred lookups collect results from every map.
 */
package net.lorrerel.common.activation;

import java.util.ArrayList;
import java.util.Arrays;

import javax.activation.CommandInfo;
import javax.activation.CommandMap;
import javax.activation.DataContentHandler;
import javax.activation.MailcapCommandMap;

import net.lorrerel.common.ToStringHelper;

/** A list of command maps in priority order.
 *
 *  @see javax.activation.CommandMap
 */
class CommandMapList
    extends CommandMap {

    /**
     * Holds CommandMap entries in priority order, with index 0 consulted first; the list is raw,
     * so each getter casts its element.
     */
    private ArrayList commandMaps = new ArrayList();

    /** Adds a new command map to the list.
     *  @param commandMap The command map to add
     */
    public void addCommandMap(CommandMap commandMap) {
        commandMaps.add(commandMap);
    }

    /** {@inheritDoc} */
    @Override
    public DataContentHandler createDataContentHandler(String mimeType) {
        // Ignores the added maps and asks a new MailcapCommandMap on every call, so handlers come
        // from that class's own lookup.
        return new MailcapCommandMap().createDataContentHandler(mimeType);
    }

    /** {@inheritDoc} */
    @Override
    public CommandInfo[] getAllCommands(String mimeType) {
        ArrayList commandInfos = new ArrayList();
        // Results are appended map by map, so higher-priority commands come first and one verb can
        // appear more than once.
        for (int i = 0; i < commandMaps.size(); i++) {
            CommandMap commandMap = (CommandMap) commandMaps.get(i);
            commandInfos.addAll(
                    Arrays.asList(commandMap.getAllCommands(mimeType)));
        }
        return (CommandInfo[])
                commandInfos.toArray(new CommandInfo[commandInfos.size()]);
    }

    /** {@inheritDoc} */
    @Override
    public CommandInfo getCommand(String mimeType, String cmdName) {
        CommandInfo commandInfo = null;
        // Stops at the first non-null answer. For example, if the user map lacks 'view' but the
        // client map has it, the client entry wins and the default map is never asked. An empty
        // list yields null.
        for (int i = 0;
                i < commandMaps.size() && commandInfo == null; i++) {
            CommandMap commandMap = (CommandMap) commandMaps.get(i);
            commandInfo = commandMap.getCommand(mimeType, cmdName);
        }
        return commandInfo;
    }

    /** {@inheritDoc} */
    @Override
    public CommandInfo[] getPreferredCommands(String mimeType) {
        ArrayList commandInfos = new ArrayList();
        for (int i = 0; i < commandMaps.size(); i++) {
            CommandMap commandMap = (CommandMap) commandMaps.get(i);
            commandInfos.addAll(
                    Arrays.asList(commandMap.getPreferredCommands(mimeType)));
        }
        return (CommandInfo[])
                commandInfos.toArray(new CommandInfo[commandInfos.size()]);
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .append("commandMaps", commandMaps)
                .toString();
    }

}
