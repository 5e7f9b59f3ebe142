package net.lorrerel.GUI.util;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EventListener;
import java.util.EventObject;

import net.lorrerel.common.ExceptionUtilities;

/**
 * Simple Listener that uses Weak reference to allow targets to be garbage collected.
 * When implementing remember to also implement the listener interface.
 *  
 *
 * @param <T> interface
 */

public class WeakTargetListener<T> {
    
    private final Reference<T> targetRef;
    
    /**
     * Only a weak reference to the target is kept, so getTarget returns null once the target has
     * been collected.
     */
    protected WeakTargetListener(T target) {
        if (target == null) {
            throw new NullPointerException("target");
        }
        targetRef = new WeakReference<T>(target);
    }
    
    protected T getTarget() {
        return targetRef.get();
    }

    
    /**
     * Removes this listener from the event's source by finding, through bean introspection, the
     * remove method for the given listener type.
     */
    protected void removeFromSource(EventObject obj, Class<? extends EventListener> listenerClass) {
        try {
            Object source = obj.getSource();
            
            BeanInfo beanInfo = Introspector.getBeanInfo(source.getClass());
            EventSetDescriptor[] events = beanInfo.getEventSetDescriptors();
            // Look for event with the right listener type.
            for (EventSetDescriptor event : events) {
                Method removeMethod;
                
                // Types must match exactly; a subinterface or superinterface of the registered
                // type is not found.
                if (event.getListenerType() == listenerClass) {
                    removeMethod = event.getRemoveListenerMethod();
                    removeMethod.invoke(source, this);
                    return;
                }
            }
            
            // Thrown when the source has no event set of that listener type.
            throw new IllegalArgumentException("No remove method found for type " +
                    listenerClass.getName() + " source type is " + source.getClass().getName());
        } catch (IntrospectionException i) {
            // Unlikely as we have already got our hands on the source.
            throw new AssertionError(i);
        } catch (InvocationTargetException i) {
            // A RuntimeException or Error thrown by the remove method is rethrown as is; a checked
            // cause becomes an AssertionError.
            ExceptionUtilities.forwardUncheckedCause(i);
            throw new AssertionError(i);
        } catch (IllegalAccessException i) {
            // Any sensible listener API will have a public remove method.
            throw new AssertionError(i);
        }        
    }

}
