/*
 * Registers one setting on a project by sending its key, Java type and clob flag in a single
 * registerSetting request. The fields are filled through the setters, and the visitor built in
 * internalCommand reads them only when the command runs. Other nodes are passed on to visitProject
 * with their project node, so the request always goes to a project.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;

public class RegisterSettingCommand
    extends AbstractCommand<Void> {

    private PropertyKey setting;
    private Class<?> type;
    /**
     * Defaults to false. The rule that clob needs type String is checked only when the command
     * runs, not here.
     */
    private boolean clob;

    public boolean isClob() {
        return clob;
    }

    public void setClob(final boolean clob) {
        this.clob = clob;
    }

    public PropertyKey getSetting() {
        return setting;
    }

    /**
     * Setting a null key fails at once with a NullPointerException naming the argument, so a
     * command built by create always has a key.
     */
    public void setSetting(final PropertyKey setting) {
        if (setting == null) {
            throw new NullPointerException("setting");
        }
        this.setting = setting;
    }

    public Class<?> getType() {
        return type;
    }

    public void setType(final Class<?> type) {
        if (type == null) {
            throw new NullPointerException("type");
        }
        this.type = type;
    }

    /**
     * The clob flag keeps its default of false unless setClob is called after create.
     */
    public static RegisterSettingCommand create(final PropertyKey setting, final Class<?> type) {
        final RegisterSettingCommand result = CommandFactory.getInstance().createParam(RegisterSettingCommand.class);
        result.setSetting(setting);
        result.setType(type);
        return result;
    }

    @Override
    protected AbstractVisitorCommand<Void> internalCommand() {
        return new AbstractVisitorCommand<Void>() {
            @Override
            public void visitProject(final ProjectNode node)
                throws CommandFailedException, OperationVetoException {
                // This check runs before any event fires. For example, clob true with
                // Integer.class throws IllegalArgumentException and nothing is sent.
                if (RegisterSettingCommand.this.isClob() && RegisterSettingCommand.this.getType() != String.class) {
                    throw new IllegalArgumentException("Invalid type " + RegisterSettingCommand.this.getType().getName()
                            + ". Clob is only supported for type String.");
                }

                final ResponseHandler responseHandler = getHandler();
                // The finally block below fires the matching end event even if the request throws,
                // so listeners always get a start and end pair named by the setting.
                responseHandler.fireOperationEvent(node, RegisterSettingCommand.this.getOperationId(), true,
                        RegisterSettingCommand.this.setting.getPropertyName(), 2);
                try {
                    getNodeAccessor().requests(node).registerSetting()
                            .clob(RegisterSettingCommand.this.isClob())
                            .key(RegisterSettingCommand.this.getSetting())
                            .type(RegisterSettingCommand.this.getType())
                            .execute();
                } finally {
                    responseHandler.fireOperationEvent(node, RegisterSettingCommand.this.getOperationId(), false,
                            RegisterSettingCommand.this.setting.getPropertyName(), 0);
                }
            }

            @Override
            public void visitNode(final Node node) throws CommandFailedException, OperationVetoException {
                // Makes the command work on any node inside a project.
                visitProject(JXDKUtilities.getProjectNode(node));
            }
        };
    }
}
