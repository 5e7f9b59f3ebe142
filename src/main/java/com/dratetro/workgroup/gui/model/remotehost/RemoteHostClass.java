package com.dratetro.workgroup.gui.model.remotehost;

/**
 * Contains the possible types of hosts. 
 */
public enum RemoteHostClass
{
    /** Hosts hosting projects where this project is archiving to. This is for legacy archival type. */
    INTERPLAY_1x("Alienbrain"),
    /** A media manager project */
    MEDIAMANAGER("MediaManager"),
    /** A transfer manager project */
    TRANSFERMANAGER("TransferManager"),
    /** Unknown host class */
    UKNOWN("Unknown"),
    /** Devices on which a search plugin has been installed. */
    PLUGIN("RemoteSearchPlugin"),
    /** Integrated Search Plugin. */
    INTEGRATED_PLUGIN("IntegratedSearchPlugin")
    ;

    private String internal;

    private RemoteHostClass( String intenral )
    {  this.internal = intenral;  }

    /**
     * The external name is what gets stored and what toHostClass matches, so changing it breaks
     * lookups of stored data.
     */
    public String toString()
    { return internal; }

    /**
     * The match is exact and case-sensitive. A null or unrecognised name maps to UKNOWN instead of
     * throwing.
     */
    public static RemoteHostClass toHostClass( String intenral )
    {
        for( RemoteHostClass type : RemoteHostClass.values() )
        {
            if( type.internal.equals(intenral) )
            { return type;  }
        }

        return UKNOWN;
    }
}
