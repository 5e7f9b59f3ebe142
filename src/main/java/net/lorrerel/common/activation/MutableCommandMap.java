package net.lorrerel.common.activation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

import javax.activation.CommandMap;

/** A command map that can be changed and stored to disk.
 *
 */
public abstract class MutableCommandMap
    extends CommandMap
    implements Cloneable {

    /**
     * Not final, because clone replaces it.
     */
    private PropertyChangeSupport propertyChangeSupport =
            new PropertyChangeSupport(this);

    /** Adds a new command to a mime type.
     *  @param mimeType The mime type
     *  @param cmdName The name of the command (verb)
     *  @param commandClass The class to execute to perform the command
     */
    public abstract void addCommand(String mimeType, String cmdName,
            String commandClass);

    /** Stores this command map to its file.
     *  @throws IOException If the file cannot be written
     */
    public abstract void store()
        throws IOException;

    /** Removes all commands associated with a mime type
     *  @param mimeType The mime type to remove all commands for
     */
    public abstract void removeMimeType(String mimeType);

    /** Removes a command from a mime type.
     *  @param mimeType The mime type to remove the command from
     *  @param cmdName The command name to remove
     */
    public abstract void removeCommand(String mimeType, String cmdName);

    /** Adds a property change listener to this map. The only property that is
     *  fired by this class is the special name "updated".
     *  @param propertyChangeListener The listener to add
     */
    public void addPropertyChangeListener(
            PropertyChangeListener propertyChangeListener) {
        propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    /** Removes a property change listener from this map.
     *  @param propertyChangeListener The listener to remove
     */
    public void removePropertyChangeListener(
            PropertyChangeListener propertyChangeListener) {
        propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
    }

    /** Retrieves all property change listeners.
     *  @return The listeners
     */
    public PropertyChangeListener[] getPropertyChangeListeners() {
        return propertyChangeSupport.getPropertyChangeListeners();
    }

    /** Fires a property change.
     */
    protected void firePropertyChange() {
        // With both values null, PropertyChangeSupport does not suppress the event, so every call
        // notifies all listeners.
        propertyChangeSupport.firePropertyChange("updated", null, null);
    }

    @Override
    public MutableCommandMap clone() {
        try {
            // A shallow copy, so subclass fields are shared with the original unless the subclass
            // copies them.
            MutableCommandMap result = (MutableCommandMap) super.clone();
            // A fresh support object gives the clone no listeners and makes the clone the event
            // source.
            result.propertyChangeSupport = new PropertyChangeSupport(result);
            return result;
        }
        catch (CloneNotSupportedException ex) {
            // Cannot happen, since this class implements Cloneable.
            throw new AssertionError(ex);
        }
    }

}
