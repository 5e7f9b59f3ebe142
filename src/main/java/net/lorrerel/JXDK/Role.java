package net.lorrerel.JXDK;

import net.lorrerel.JXDK.commands.ModifyRoleOnDbItemCommand;

/**
 * The predefined roles of a project, from least to most privileged access.
 */
public enum Role {
    /**
     * Declaration order runs from least to most privileged; ordinal() and compareTo follow it, so
     * keep the order.
     */
    READ(ModifyRoleOnDbItemCommand.READER_ROLE_NAME),
    READ_WRITE(ModifyRoleOnDbItemCommand.READERWRITER_ROLE_NAME),
    READ_WRITE_DELETE(ModifyRoleOnDbItemCommand.FULLACCESS_ROLE_NAME),
    ADMINISTRATOR(ModifyRoleOnDbItemCommand.ADMIN_ROLE_NAME);

    private final String name;

    private Role(String name) {
        this.name = name;
    }

    /**
     * @return the name of the role node on the server
     */
    public String getName() {
        return name;
    }
}
