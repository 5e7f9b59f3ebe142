package net.lorrerel.JXDK.commands;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.List;
import java.util.MissingResourceException;

import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.common.ToStringHelper;

/**
 * Contains configuration information for unity authentication
 */
public class UnityConfiguration extends AuthenticationProviderConfiguration {
    private List<String> unityServers;
    
    static {
        // Change the names for some of the params to show up nicely in the GUI.
        // The names come from the localization. 
        try {
            // This runs once per class load. It replaces property display names with localized
            // text so they read well in the GUI.
            BeanInfo beanInfo = Introspector.getBeanInfo(UnityConfiguration.class);

            PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
            // Loop through all the propertyDescriptors
            for (int i = 0; i < propertyDescriptors.length; i++) {
                try {
                    PropertyDescriptor propertyDescriptor = propertyDescriptors[i];
                    String localizationKey = "net.lorrerel.JXDK.commands.UnityConfiguration." + propertyDescriptor.getName();

                    // A property with no localization entry keeps its default name, because the
                    // MissingResourceException is swallowed for that property only.
                    propertyDescriptor.setDisplayName(JXDKLocalization.getInstance().getString(localizationKey));
                } catch (MissingResourceException ignore) { /* Name not included at all */}
            }
        } catch (IntrospectionException ignore) { /* Should not happen, names are still there */}
    }
    
    /**
     * Gets the Unity server list to communicate with. 
     * 
     * @return List of Unity servers. Returns null if null or an empty list was specified in the setter. 
     */
    public List<String> getUnityServers() {
        return unityServers;
    }

    /**
     * Sets list of server. The list is used when doing login
     * to broadcast to the different WebServers.<br><br>
     * Example:<br>
     * { "http://192.168.2.3:6888", "http://unity.example:4567" }
     * 
     * @param unityServers List of unity servers to communication with.
     * The variable can be null or an empty List in which case use the currently selected Unity server.
     */
    public void setUnityServers(List<String> unityServers) {
        // An empty list is stored as null, so callers only need to check for null to mean "use the
        // currently selected Unity server".
        if (unityServers != null && unityServers.isEmpty()) {
            unityServers = null;
        }
        this.unityServers = unityServers;
    }
    
    @Override
    public String toString() {
        return new ToStringHelper(this)
            .append("unityServers", unityServers)
            .toString();
    }
}
