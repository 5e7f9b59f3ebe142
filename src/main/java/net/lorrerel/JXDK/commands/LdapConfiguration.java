/*
 * Holds the settings for reaching an LDAP directory as an authentication provider: server, port,
 * SSL flag, bind user and password, search root, object class, name attribute and user postfix.
 * The constructor passes every default through its setter, so each string field starts as "" and
 * the port starts at 389. The string setters reject null, so the string getters never return null.
 * isValid accepts a configuration once server and nameAttribute are both non-empty, whatever the
 * other fields hold.
 */
package net.lorrerel.JXDK.commands;

public class LdapConfiguration extends AuthenticationProviderConfiguration
{

    /**
     * The well-known plain LDAP port, used as the starting port; setSslEnabled does not change the
     * port.
     */
    private static final int DEFAULT_PORT = 389;

    private String server;
    private int port;
    private boolean sslEnabled;
    private String searchRoot;
    private String user;
    private String password;
    private String nameAttribute;
    private String userPostfix;
    private String objectClass;

    /**
     * Defaults go through the setters, so the null checks apply from the start; a fresh instance
     * is not valid until server and nameAttribute are set.
     */
    public LdapConfiguration()
    {
        // initialize server attributes to defaults
        setServer("");
        setPort(DEFAULT_PORT);
        setSslEnabled(false);
        setSearchRoot("");
        setUser("");
        setPassword("");
        setNameAttribute("");
        setUserPostfix("");
        setObjectClass("");
    }

    public void setObjectClass(String objectClass)
    {
        if (objectClass == null)
        {
            throw new NullPointerException("objectClass");
        }
        this.objectClass = objectClass;
    }

    public String getObjectClass()
    {
        return objectClass;
    }

    public void setUserPostfix(String userPostfix)
    {
        if (userPostfix == null)
        {
            throw new NullPointerException("userPostfix");
        }
        this.userPostfix = userPostfix;
    }

    public String getUserPostfix()
    {
        return userPostfix;
    }

    public void setNameAttribute(String nameAttribute)
    {
        if (nameAttribute == null)
        {
            throw new NullPointerException("nameAttribute");
        }
        this.nameAttribute = nameAttribute;
    }

    public String getNameAttribute()
    {
        return nameAttribute;
    }

    public void setPassword(String password)
    {
        if (password == null)
        {
            throw new NullPointerException("password");
        }
        this.password = password;
    }

    public String getPassword()
    {
        return password;
    }

    public void setUser(String user)
    {
        if (user == null)
        {
            throw new NullPointerException("user");
        }
        this.user = user;
    }

    public String getUser()
    {
        return user;
    }

    public void setSearchRoot(String searchRoot)
    {
        if (searchRoot == null)
        {
            throw new NullPointerException("searchRoot");
        }
        this.searchRoot = searchRoot;
    }

    public String getSearchRoot()
    {
        return searchRoot;
    }

    public void setSslEnabled(boolean sslEnabled)
    {
        this.sslEnabled = sslEnabled;
    }

    public boolean isSslEnabled()
    {
        return sslEnabled;
    }

    /**
     * No range check: zero, negative values and values above 65535 are stored as given.
     */
    public void setPort(int port)
    {
        this.port = port;
    }

    public int getPort()
    {
        return port;
    }

    public void setServer(String server)
    {
        if (server == null)
        {
            throw new NullPointerException("server");
        }
        this.server = server;
    }

    public String getServer()
    {
        return server;
    }

    /** {@inheritDoc} */
    public boolean isValid()
    {
        // Either empty value makes the configuration invalid; for example, a server that is set
        // but a nameAttribute left at its default "" returns false.
        if (getServer() == null || getServer().equals(""))
        {
            return false;
        }

        if (getNameAttribute() == null || getNameAttribute().equals(""))
        {
            return false;
        }
        return true;
    }

}
