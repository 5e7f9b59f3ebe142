package net.lorrerel.common.spi;

import java.lang.reflect.Constructor;

/** 
 * An implementation of this class is responsible for loading and saving
 * the application settings. 
 * 
 * This class is thread safe, but there are no transactions. Means: If you read
 * something and write it back to this provider, there is no guarantee that the
 * content hasn't changed in the meantime.
 */
public abstract class SettingsProvider {

    protected SettingsProvider(){}

    /** 
     * Returns a Settings object from the SPI. The settings provider to
     * choose may be confiugred using a property in the jvm.
     * @return the configuration instance. This instance is guaranteed to be not null.
     * If no provider is configured or it can't be created, the default
     * file based provider is returned.
     */
    public static SettingsProvider getProvider(){
        // The system property names a class that must have a public no-argument constructor.
        String providerClassName = System.getProperty("net.lorrerel.common.spi.SettingsProvider");
        if (providerClassName != null){
            try {
                // The class is resolved with this class's loader and initialized, so static
                // initializers run here.
                Class<?> providerClass = Class.forName(
                            providerClassName, 
                            true, 
                            SettingsProvider.class.getClassLoader());
                
                @SuppressWarnings("unchecked")
				Constructor<? extends SettingsProvider> constr = (Constructor<? extends SettingsProvider>) providerClass.getConstructor();
                
                return constr.newInstance();
                
            } catch (Exception ex){
                System.out.println("Failed to create configuration provider");
                ex.printStackTrace();
            }
        } 
        
        // Each call builds a new default provider, which loads the file again and registers
        // another shutdown hook.
        return new DefaultSettingsProvider();
    }

    public abstract Object get(Object key);
    public abstract void put(Object key, Object value);
    public abstract void remove(Object key);
}
