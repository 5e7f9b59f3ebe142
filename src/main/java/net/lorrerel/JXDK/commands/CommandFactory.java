package net.lorrerel.JXDK.commands;

import java.lang.reflect.Constructor;

import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.Configuration;

/**
 * Creates command and parameter objects. A prototype bound in the configuration under
 * "&lt;class name&gt;.instance" is cloned; otherwise the class's (non-public) no-argument
 * constructor makes the object.
 */
public class CommandFactory
{
    private static final CommandFactory instance = new CommandFactory();

    protected CommandFactory()
    {
    }

    public static CommandFactory getInstance()
    {
        return instance;
    }

    /**
     * @return a clone of the configured prototype of the class, or a new instance of it
     */
    public <T> T createParam(Class<T> paramClass)
    {
        Object prototype = Configuration.getInstance().get(paramClass.getName() + ".instance");
        // Only a bound object that is both of the requested class and a Param is cloned; anything
        // else under the key is ignored.
        if (paramClass.isInstance(prototype) && prototype instanceof Param)
        {
            return paramClass.cast(((Param) prototype).clone());
        }
        try {
            Constructor<T> constructor = paramClass.getDeclaredConstructor();
            // Lets the factory call the protected constructors. A class without a no-argument
            // constructor fails with IllegalArgumentException.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + paramClass.getName(), e);
        }
    }
}
