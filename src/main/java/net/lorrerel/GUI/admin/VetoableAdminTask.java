package net.lorrerel.GUI.admin;

/**
 * VetoableAdminTask is an extension of AdminMenuItem. It includes additional methods for vetoing
 * whether or not a task is valid
 * 
 *  
 */
public interface VetoableAdminTask extends AdminMenuItem
{

    /**
     * Is this task valid? For example it can depend on user rights
     * 
     * @return true if task is valid, else false
     */
    public boolean isValid();

}
