/*
 * Persists the user selected in a UserComboBox under the entry "selectedUser" of the strategy
 * supplied by the base handler, which receives the constructor's key. restore reads that entry,
 * passing the box's current selection as the second argument, and applies any non-null result,
 * while save writes the current selection only when there is one. Both methods catch
 * CommandFailedException, log it and report it in a dialog anchored to the box.
 */
package net.lorrerel.GUI.combobox;

import net.lorrerel.GUI.persist.AbstractPersistHandler;
import net.lorrerel.GUI.persist.PersistStrategy;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.common.Log;

public final class UserComboBoxPersistHandler extends AbstractPersistHandler
{
    private UserComboBox box;

    /**
     * The key is handed to the base class before box is checked, so a null box throws
     * NullPointerException only after super(key) has run.
     */
    public UserComboBoxPersistHandler(UserComboBox box, String key)
    {
        super(key);

        if (box == null)
        {
            throw new NullPointerException("box");
        }

        this.box = box;
    }

    protected UserComboBox getComboBox()
    {
        return box;
    }

    public void restore()
    {
        try
        {
            UserComboBox userBox = getComboBox();

            PersistStrategy strategy = getStrategy();
            String selectedUser = strategy.get(
                "selectedUser", userBox.getSelectedUser());

            // A null result leaves the box's selection untouched instead of clearing it.
            if (selectedUser != null)
            {
                userBox.setSelectedUser(selectedUser);
            }
        }
        catch (CommandFailedException e)
        {
            Log.writeError("Cannot restore UserComboBox settings because:");
            Log.write(e);
            ShowMessageDialogInvoker.handleException(getComboBox(), e);
        }
    }

    public void save()
    {
        try
        {
            PersistStrategy strategy = getStrategy();
            String userName = getComboBox().getSelectedUser();

            // An empty selection is never written, so whatever user was stored earlier stays in
            // the strategy.
            if (userName != null)
            {
                strategy.put("selectedUser", getComboBox().getSelectedUser());
            }
        }
        catch (CommandFailedException e)
        {
            Log.writeError("Cannot save UserComboBox settings because:");
            Log.write(e);
            ShowMessageDialogInvoker.handleException(getComboBox(), e);
        }
    }

}
