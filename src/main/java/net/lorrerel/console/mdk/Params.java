/*
 * String names of the parameters carried in MDK request parameter lists. MDKReader puts
 * PROTOCOLMAJORVERSION and PROTOCOLMINORVERSION into the connect reply it sends first. No value is
 * longer than ten characters, so several names are shortened forms that peers must match exactly.
 */
package net.lorrerel.console.mdk;

import org.jetbrains.annotations.NonNls;

/**
 * Corresponding String constants for each param type
 */
@NonNls
public class Params
{
    public static final String CLASSNAME    = "classname";
    public static final String REALCLASSNAME = "realname";
    public static final String CODE         = "code";
    public static final String DATALENGTH   = "datalength";
    public static final String EVENTID      = "eventid";
    public static final String FIELDNAME    = "fieldname";
    /**
     * Same string as OpCodes.INSTANCEOF, but here it serves as a parameter name rather than an
     * operation code.
     */
    public static final String INSTANCEOF   = "instanceof";
    public static final String LISTENERID   = "listenerid";
    public static final String LOCALIZEDMESSAGE = "localmsg";
    public static final String MESSAGE      = "message";
    public static final String METHODID     = "methodid";
    public static final String METHODNAME   = "methodname";
    public static final String NEWID        = "newid";
    public static final String NEWSESSIONID = "newsesid";
    public static final String NUMOBJECTS   = "numobjects";
    public static final String OBJECTID     = "objectid";
    public static final String OBJECTNAME   = "objectname";
    public static final String OPCODE       = "opcode";
    public static final String PROJECTID    = "projectid";
    public static final String REQUEST      = "request";
    public static final String RESULT       = "result";
    public static final String SESSIONID    = "sessionid";
    public static final String SIGNATURE    = "signature";
    public static final String STACKTRACE   = "stacktrace";
    public static final String STATIC       = "static";
    public static final String SUCCESS      = "success";
    public static final String TIMEOUT      = "timeout";
    public static final String SOCKET_ONLY  = "socketonly";
    public static final String VALUE        = "value";
    /**
     * MDKReader fills this pair with major version 1 and minor version 0 when it greets a new
     * client.
     */
    public static final String PROTOCOLMAJORVERSION = "protmajorv";
    public static final String PROTOCOLMINORVERSION = "protminorv";
	public static final String BULKRELEASEOBJECTIDS = "brelease";

    //! Parameter name of the global last session id
    public static final String PARAM_GLOBALLASTSESSIONID = "glastsesid";
}
