/*
 * Describes a command whose parameter holds a class name and an argument string, split at the
 * first space. The class name becomes the CommandInfo command class and the rest is kept as the
 * arguments. getCommandObject passes the arguments to the class's String constructor, then sets
 * the command context.
 */
package net.lorrerel.common.activation;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.activation.CommandInfo;
import javax.activation.CommandObject;
import javax.activation.DataHandler;

import net.lorrerel.common.ToStringHelper;

/** A command info that, itself, has arguments.
 *
 */
public class ComplexCommandInfo
    extends CommandInfo {

    /**
     * Holds the text after the first space of the parameter, or the empty string when there is
     * none, so it is never null after construction.
     */
    private String args;

    /** Creates a new instance of ComplexCommandInfo.
     *  @param verb The verb for this command
     *  @param parameter The implementing class and the parameter string
     */
    public ComplexCommandInfo(String verb, String parameter) {
        super(verb, getClassFromParameter(parameter));
        args = getArgsFromParameter(parameter);
    }

    /** Creates the command object through its String constructor,
     *  passing the command "arguments."
     *  @return The command object
     */
    @Override
    public Object getCommandObject(DataHandler dh, ClassLoader cl)
        throws IOException, ClassNotFoundException {
        Class clazz = cl.loadClass(getCommandClass());
        try {
            // Needs a public constructor taking one String, because getConstructor does not find
            // non-public ones.
            Constructor ctor = clazz.getConstructor(new Class[] { String.class });
            CommandObject commandObject = (CommandObject)
                    ctor.newInstance(new Object[] { args });
            // The context is set only after construction, so the constructor cannot use the verb
            // or the data handler.
            commandObject.setCommandContext(getCommandName(), dh);
            return commandObject;
        }
        catch (NoSuchMethodException ex) {
            // Each reflective failure is rethrown as ClassNotFoundException with the original as
            // its cause, to fit the declared exceptions. This covers a missing constructor, a
            // constructor that throws, and a class that is not a CommandObject.
            ClassNotFoundException cnfe = new ClassNotFoundException(ex.toString());
            cnfe.initCause(ex);
            throw cnfe;
        }
        catch (InvocationTargetException ex) {
            ClassNotFoundException cnfe = new ClassNotFoundException(ex.toString());
            cnfe.initCause(ex);
            throw cnfe;
        }
        catch (IllegalAccessException ex) {
            ClassNotFoundException cnfe = new ClassNotFoundException(ex.toString());
            cnfe.initCause(ex);
            throw cnfe;
        }
        catch (InstantiationException ex) {
            ClassNotFoundException cnfe = new ClassNotFoundException(ex.toString());
            cnfe.initCause(ex);
            throw cnfe;
        }
        catch (ClassCastException ex) {
            ClassNotFoundException cnfe = new ClassNotFoundException(ex.toString());
            cnfe.initCause(ex);
            throw cnfe;
        }
    }

    /** Retrieves the command "arguments."
     *  @return The arguments string
     */
    public String getArguments() {
        return args;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .append("args", args)
                .toString();
    }

    private static String getClassFromParameter(String parameter) {
        // For example, 'pkg.Viewer -r 2' gives the class 'pkg.Viewer'. With no space, the whole
        // parameter is the class.
        int i = parameter.indexOf(' ');
        if (i == -1)
            i = parameter.length();
        return parameter.substring(0, i);
    }

    private static String getArgsFromParameter(String parameter) {
        int i = parameter.indexOf(' ');
        // The test is i > 0, so a parameter that starts with a space gives an empty class name and
        // empty arguments.
        if (i > 0)
            return parameter.substring(i + 1);
        else return "";
    }
    
}
