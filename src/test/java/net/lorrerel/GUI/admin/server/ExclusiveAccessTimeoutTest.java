/*
 * Builds the lock screen's inner panel for acquiring exclusive access by reflection on the event
 * thread. It sets the panel's duration controls to "until" a day 60 days ahead and checks that the
 * command the panel builds carries Integer.MAX_VALUE as its timeout. Private fields are reached
 * through get and the command-building method through setAccessible, so renaming either breaks the
 * test at run time, not at compile time.
 */
package net.lorrerel.GUI.admin.server;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.concurrent.Callable;

import javax.swing.JRadioButton;

import net.lorrerel.GUI.components.JCalendarField;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.commands.AcquireExclusiveAccessCommand;

import org.junit.Test;

/**
 * Acquiring exclusive access to the server until a given day.
 */
public class ExclusiveAccessTimeoutTest {

    @Test
    public void endDateTwoMonthsAheadGivesTheLongestTimeout() throws Exception {
        int timeout = SwingTask.invokeAndWait(new Callable<Integer>() {
            public Integer call() throws Exception {
                Class<?> panelClass = Class.forName(LockServerScreen.class.getName() + "$AcquireExclusiveAccessPanel");
                Constructor<?> constructor = panelClass.getDeclaredConstructor(LockServerScreen.class);
                constructor.setAccessible(true);
                // The cast matters: an uncast null would be taken as a null varargs array, meaning
                // no arguments, and the inner-class constructor, which needs its outer instance,
                // would reject the call.
                Object panel = constructor.newInstance((LockServerScreen) null);
                Object durations = get(panel, "durationControlsPanel");
                ((JRadioButton) get(durations, "untilButton")).setSelected(true);
                Calendar day = Calendar.getInstance();
                // 60 days are 5,184,000,000 ms, more than twice Integer.MAX_VALUE (2,147,483,647).
                day.add(Calendar.DAY_OF_YEAR, 60);
                ((JCalendarField) get(durations, "calendarField")).setTime(day.getTime());
                Method command = panelClass.getDeclaredMethod("getAcquireExclusiveAccessCommand");
                command.setAccessible(true);
                return ((AcquireExclusiveAccessCommand) command.invoke(panel)).getTimeout();
            }
        });
        // 60 days in milliseconds exceed the command's int; the longest timeout it takes is sent
        assertEquals(Integer.MAX_VALUE, timeout);
    }

    /**
     * Looks the field up on the owner's runtime class only, so a field inherited from a superclass
     * is not found and NoSuchFieldException is thrown.
     */
    private static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
