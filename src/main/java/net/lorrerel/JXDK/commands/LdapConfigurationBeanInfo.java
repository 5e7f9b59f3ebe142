/*
 * Supplies the JavaBeans property list for LdapConfiguration, so bean tools see its nine settings
 * with localized labels. A static initializer builds one PropertyDescriptor per property in the
 * fixed order listed. It then looks up a display name and a short description for each from
 * JXDKLocalization, with keys built from the property name. getPropertyDescriptors hands out that
 * same static array.
 */
package net.lorrerel.JXDK.commands;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.JXDKLocalization;

public class LdapConfigurationBeanInfo extends SimpleBeanInfo
{
    private static final Logger LOG = Logger.getLogger(LdapConfigurationBeanInfo.class.getName());

    /**
     * Shared by all instances and filled once, when the class is initialized.
     */
    private static PropertyDescriptor[] propertyDescriptors;

    static
    {
        try
        {
            // @formatter:off
            propertyDescriptors = new PropertyDescriptor[]
            {
                new PropertyDescriptor("server", LdapConfiguration.class),
                new PropertyDescriptor("port", LdapConfiguration.class),
                new PropertyDescriptor("sslEnabled", LdapConfiguration.class),
                new PropertyDescriptor("user", LdapConfiguration.class),
                new PropertyDescriptor("password", LdapConfiguration.class),
                new PropertyDescriptor("searchRoot", LdapConfiguration.class),
                new PropertyDescriptor("objectClass", LdapConfiguration.class),
                new PropertyDescriptor("nameAttribute", LdapConfiguration.class),
                new PropertyDescriptor("userPostfix", LdapConfiguration.class),
            };
            // @formatter:on
        }
        catch (Exception e)
        {
            LOG.log(Level.SEVERE, "", e);
        }

        // Each descriptor has its own try block, so a failed lookup for one property is logged and
        // the remaining properties still get their labels.
        for (int i = 0; i < propertyDescriptors.length; i++)
        {
            try
            {
                PropertyDescriptor propertyDescriptor = propertyDescriptors[i];
                // For the property "port" the key becomes
                // net.lorrerel.JXDK.commands.LdapConfiguration.displayName.port; the short
                // description key below differs only in its shortDescription segment.
                String localizationKey = "net.lorrerel.JXDK.commands.LdapConfiguration.displayName."
                                + propertyDescriptor.getName();
                propertyDescriptor.setDisplayName(JXDKLocalization.getInstance().getString(localizationKey));

                localizationKey = "net.lorrerel.JXDK.commands.LdapConfiguration.shortDescription."
                                + propertyDescriptor.getName();
                propertyDescriptor.setShortDescription(JXDKLocalization.getInstance().getString(localizationKey));

            }
            catch (Exception e)
            {
                LOG.log(Level.SEVERE, "", e);
            }
        }
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // The array itself is returned, not a copy, so a caller that replaces an element changes
        // it for every later caller.
        return propertyDescriptors;
    }

}
