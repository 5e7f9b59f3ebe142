/*
 * Constants of the HPP wire format: type codes for the low byte of a value tag, sub-type codes for
 * its high byte, header values, property flags and success codes.
 */
package net.lorrerel.io.hpp;

public interface HppTokens
{
    /* HPP types */
    public static final short TYPE_UNKNOWN = 0x0;
    public static final short TYPE_BINARY  = 0x1;
    public static final short TYPE_STRING  = 0x2;
    public static final short TYPE_SHORT   = 0x3;
    public static final short TYPE_INT     = 0x4;
    public static final short TYPE_LONG    = 0x5;
    public static final short TYPE_LIST    = 0x6;
    public static final short TYPE_OBJECT  = 0x7;

    /**
     * Sub-type zero is the only one that the plain typed reads and writes accept or emit.
     */
    public static final short SUB_TYPE_NONE = 0x0;
    
    /* HPP sub-types for lists */
    public static final short LIST_TYPE_COMMAND = 0x1;
    /**
     * List sub-types go in the high byte of a TYPE_LIST tag through writeListHeader and
     * readListHeader.
     */
    public static final short LIST_TYPE_PARAM = 0x2;
    public static final short LIST_TYPE_SPLIT_ACTION = 0x3;
    public static final short LIST_TYPE_OBJECT = 0x4;
    
    public static final short LIST_TYPE_PROPERTY = 0x5;
    
    public static final short LIST_TYPE_TYPE = 0x6;
    
    public static final short LIST_TYPE_PROJECT = 0x7;
    
    /* HPP sub-types for strings */
    public static final short STRING_TYPE_URL = 0x1;
    public static final short STRING_TYPE_PATH = 0x2;
    
    /* HPP header constants */
    public static final short MAGIC = (short) 0x544b;
    /**
     * readHeader rejects a stream whose first two shorts differ from MAGIC and this value.
     */
    public static final short VERSION_1_0 = (short) 0x100;
    
    /* HPP property flags */
    public static final int PROP_FLAG_INHERIT    = 1;
    /**
     * Each flag is its own bit, so flags combine with OR: INHERIT | FORWARD is 17.
     */
    public static final int PROP_FLAG_RESOLVE    = 2;
    public static final int PROP_FLAG_PER_OBJECT = 4;
    public static final int PROP_FLAG_PER_USER   = 8;
    public static final int PROP_FLAG_FORWARD    = 16;
    
    /* HPP success codes */
    public static final short SUCCESS_FAILED = (short) 0x0;
    public static final short SUCCESS_SUCCEEDED = (short) 0x1;
    public static final short SUCCESS_PARTIAL = (short) 0x2;
}
