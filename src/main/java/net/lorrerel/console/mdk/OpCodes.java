/*
 * String operation codes placed in every request header; MDKReader sends CONNECT as the opcode of
 * its first reply. No value is longer than ten characters.
 */
package net.lorrerel.console.mdk;

import org.jetbrains.annotations.NonNls;

/**
 * The operation codes which are part of each request header
 */
@NonNls
public class OpCodes
{
    /**
     * Used by MDKReader for the greeting reply that carries the protocol version numbers.
     */
    public static final String CONNECT              = "connect";
    public static final String ACKNOWLEDGE          = "ack";
    public static final String ADDREF               = "addref";
    public static final String DEBUG               = "debug";
    public static final String EXECMETHOD           = "execmethod";
    public static final String EXECSTATIC           = "execstatic";
    public static final String EXECSTREAM           = "execstream";
    /**
     * The value differs from the constant name; peers match the exact string, so it must stay as
     * written.
     */
    public static final String EXECSTATICSTREAM     = "execstatst";
    public static final String GETFIELD             = "getfield";
    public static final String GETSESSION           = "getsession";
    public static final String GETSTATICFIELD       = "getstatic";
    public static final String INSTANCEOF           = "instanceof";
    public static final String NEWOBJECT            = "newobject";
    public static final String NOTIFICATION         = "notificati";
    /**
     * Like EXECSTATICSTREAM, this value is shorter than its constant name and must be kept
     * exactly.
     */
    public static final String REGISTER             = "register";
    public static final String RELEASE              = "release";
    public static final String RESPONSE             = "response";
    public static final String SHUTDOWN             = "shutdown";
    public static final String SETFIELD             = "setfield";
    public static final String SETSTATICFIELD       = "setstatic";
    public static final String UNREGISTER           = "unregister";
}
