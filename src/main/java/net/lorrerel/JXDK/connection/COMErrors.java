/*
 * Holds the numeric result codes used by the connection layer as int constants in an interface, so
 * a class can read them qualified or, by implementing the interface, unqualified. Each value is a
 * 32-bit hex literal, and any literal at or above 0x80000000 wraps into a negative int, which is
 * why the trailing notes give negative decimals. The codes before the first E_NXN_ name all lie
 * below 0x80090000, and every E_NXN_ code starts with 0x8999. Nothing here holds state or needs
 * calls in any order.
 */
package net.lorrerel.JXDK.connection;

/**
 * Interface fields are implicitly public, static and final, so each one is a compile-time
 * constant. Code that compares against a constant gets the value inlined into its own class, so a
 * changed value here only reaches callers once they are recompiled.
 */
public interface COMErrors {
  /**
   * S_OK is zero and S_FALSE is one, and both are non-negative, so a test that only checks for a
   * negative int treats S_FALSE as success as well; only an equality test against S_OK tells the
   * two apart.
   */
  static final int S_OK = 0x00000000;
  static final int S_FALSE = 0x00000001;

  /**
   * Every constant from here down has its top bit set, so each is negative as an int: 0x8000FFFF
   * is 2147549183 unsigned, minus 4294967296 gives -2147418113.
   */
  static final int E_UNEXPECTED = 0x8000FFFF;                     //-2147418113
  static final int E_FAIL = 0x80004005;                           //-2147467259
  static final int E_INVALIDARG = 0x80070057;                     //-2147024809
  static final int E_OUTOFMEMORY = 0x80070000;                    //-2147024896
  /**
   * These 0x8007 codes differ only in their low bits, so their decimals differ by the same
   * amounts: 0x80070002 is two above 0x80070000, giving -2147024894 against -2147024896.
   */
  static final int E_CANNOT_FIND_THE_FILE_SPECIFIED = 0x80070002; //-2147024894
  static final int E_PROJECT_DEACTIVATED = 0x80070005;            //-2147024891
  static final int E_CANNOT_ACCESS_FILE_USED_BY_ANOTHER_PROCESS = 0x80070020; //-2147024864
  static final int E_NOT_ENOUGH_SPACE_ON_DISK = 0x80070070;       //-2147024784

  /**
   * By the same arithmetic, 0x80004001 is -2147467263 and 0x80004002 is -2147467262, four and
   * three below E_FAIL's -2147467259.
   */
  static final int E_NOTIMPL = 0x80004001;
  static final int E_NOINTERFACE = 0x80004002;
  static final int CO_E_REMOTE_COMMUNICATION_FAILURE = 0x8000401D;  //-2147467235
  static final int CO_E_SERVER_START_TIMEOUT = 0x8000401E;          //-2147467234
  static final int CO_E_NOT_SUPPORTED = 0x80004021;                 //-2147467231
  static final int CO_E_OBJNOTREG = 0x800401FB;                     //-2147220997
  static final int CO_E_OBJNOTCONNECTED = 0x800401FD;               //-2147220995
  static final int CO_E_RELEASED = 0x800401FF;                      //-2147220993
  static final int CO_E_SERVER_EXEC_FAILURE = 0x80080005;           //-2146959355
  static final int RPC_E_DISCONNECTED = 0x80010108;       // The object invoked has disconnected from its client. -2147417848
  static final int E_UKNOWN_INTERFACE = 0x800706B5;       // The ActiveX Server has returned with an unknown interface - -2147023179
  static final int RPC_E_SERVER_UNAVAILABLE = 0x800706BA; // The ActiveX Server is unavailable - -2147023174
  static final int RPC_E_CALL_FAILED = 0x800706BE;        // The ActiveX Server has crashed - -2147023170
  static final int RPC_E_WRONG_THREAD = 0x8001010E;       // This call attempted to re-enter the STA while processing a previous call. -2147417842

  /**
   * The E_NXN_ values, as ints, run from -1986461680 (0x89990010) to -1986459384 (0x89990908). A
   * check that the top 16 bits equal 0x8999, via code >>> 16, separates them from the general
   * codes above.
   */
  static final int E_NXN_OUTOFRANGE = 0x89990010;
  static final int E_NXN_NESTINGTOODEEP = 0x89990011;
  static final int E_NXN_PARTIALSUCCESS = 0x89990012;
  static final int E_NXN_CANCELED = 0x89990013;

  // Database Errors
  static final int E_NXN_DB_NOTACTIVATED = 0x89990028;
  /**
   * NOTACTIVATED, declared just above, has 0x28, the highest value in this group. The rest run
   * from 0x20 to 0x26 and 0x27 has no constant, so source order is not numeric order here.
   */
  static final int E_NXN_DB_NOTINITIALIZED = 0x89990020;
  static final int E_NXN_DB_INITIALIZED = 0x89990021;
  static final int E_NXN_DB_NOTAVAILABLE = 0x89990022;
  static final int E_NXN_DB_NOTFOUND = 0x89990023;
  static final int E_NXN_DB_NOTOPEN = 0x89990024;
  static final int E_NXN_DB_EXISTS = 0x89990025;
  static final int E_NXN_DB_NO_INITMACRO = 0x89990026;

  // Invalidity Errors
  static final int E_NXN_INVALID_PATH = 0x89990030;
  /**
   * Together with INVALID_PATH above, the ten invalidity codes run without a gap from 0x89990030
   * to 0x89990039, so a range test over those bounds matches exactly them.
   */
  static final int E_NXN_INVALID_NAME = 0x89990031;
  static final int E_NXN_INVALID_HANDLE = 0x89990032;
  static final int E_NXN_INVALID_DESTINATION = 0x89990033;
  static final int E_NXN_INVALID_PROPERTY = 0x89990034;
  static final int E_NXN_INVALID_PARAMETER = 0x89990035;
  static final int E_NXN_INVALID_FILENAME = 0x89990036;
  static final int E_NXN_INVALID_OBJECT = 0x89990037;
  static final int E_NXN_INVALID_HOSTNAME = 0x89990038;
  static final int E_NXN_INVALID_MACRO = 0x89990039;

  // Lookup Errors
  static final int E_NXN_OBJECT_NOTFOUND = 0x89990040;
  /**
   * INVALID_ITERATOR is listed with the lookup codes at 0x89990043, outside the 0x3x invalidity
   * run, so a range test for invalidity codes does not include it.
   */
  static final int E_NXN_PARENT_NOTFOUND = 0x89990041;
  static final int E_NXN_TEMPLATE_NOTFOUND = 0x89990042;
  static final int E_NXN_INVALID_ITERATOR = 0x89990043;

  /**
   * The property codes run from 0x50 to 0x56 with no gap.
   */
  static final int E_NXN_PROPERTY_NOTFOUND = 0x89990050;
  static final int E_NXN_PROPERTY_NOTSET = 0x89990051;
  static final int E_NXN_PROPERTY_CANNOTSET = 0x89990052;
  static final int E_NXN_PROPERTY_INVALIDOP = 0x89990053;
  static final int E_NXN_PROPERTY_READONLY = 0x89990054;
  static final int E_NXN_PROPERTY_STYLESHEET = 0x89990055;
  static final int E_NXN_PROPERTY_ALREADY_REGISTERED = 0x89990056;

  static final int E_NXN_FOLDER_NOTEMPTY = 0x89990060;
  static final int E_NXN_NOFOLDER = 0x89990061;
  static final int E_NXN_CHILD_EXISTS = 0x89990062;

  static final int E_NXN_ROOT_CANNOTDELETE = 0x89990070;
  static final int E_NXN_ROOT_NOTMOUNTED = 0x89990071;
  static final int E_NXN_ROOT_HASNOPARENT = 0x89990072;
  static final int E_NXN_ROOT_INVALIDOP = 0x89990073;

  // File I/O Error Objects
  static final int E_NXN_FILE_CANNOTOPEN = 0x89990080;
  /**
   * The file I/O codes are contiguous from 0x80 to 0x86, and 0x87 to 0x8F are unused before the
   * mount codes start at 0x90.
   */
  static final int E_NXN_FILE_CANNOTWRITE = 0x89990081;
  static final int E_NXN_FILE_CANNOTREAD = 0x89990082;
  static final int E_NXN_FILE_NONEXISTENT = 0x89990083;
  static final int E_NXN_FILE_OPFAILED = 0x89990084;
  static final int E_NXN_FILE_ACCESSDENIED = 0x89990085;
  static final int E_NXN_FILE_SHARING = 0x89990086;

  static final int E_NXN_CANNOTMOUNT = 0x89990090;
  static final int E_NXN_NOTMOUNTED = 0x89990091;
  static final int E_NXN_CANNOTMKDIR = 0x89990092;
  static final int E_NXN_CANNOTMOVE = 0x89990093;
  static final int E_NXN_CANNOTCOPY = 0x89990094;
  static final int E_NXN_CANNOTDELETE = 0x89990095;
  static final int E_NXN_LINK_TO_LINK = 0x89990096;
  static final int E_NXN_FOLDER_DOES_NOT_EXIST = 0x89990097;
  /**
   * The two PARENT codes use 0x9D and 0x9E, which are above the bucket codes 0x98 and 0x99
   * declared after them; 0x9A to 0x9C have no constant.
   */
  static final int E_NXN_PARENT_DELETED = 0x8999009D;
  static final int E_NXN_PARENT_DESTROYED = 0x8999009E;

  static final int E_NXN_BUCKET_TRANSFER = 0x89990098;
  static final int E_NXN_DOES_NOT_FIT_IN_BUCKET = 0x89990099;
  /**
   * UNBUCKETABLE_OBJECT is 0x89990119, which falls in the 0x11x range of the workspace codes
   * rather than next to the other bucket codes.
   */
  static final int E_NXN_UNBUCKETABLE_OBJECT = 0x89990119;

  // Project and Workspace Errors
  static final int E_NXN_PROJECT_NOTFOUND = 0x89990100;
  static final int E_NXN_PROJECT_ALREADYOPEN = 0x89990101;
  static final int E_NXN_PROJECT_DEFAULTLOCATION_NOTSET = 0x89990102;

  static final int E_NXN_WKSPC_NOTINITIALIZED = 0x89990110;
  static final int E_NXN_WKSPC_INITIALIZED = 0x89990111;

  // Connection Errors
  static final int E_NXN_ALREADYCONNECTED = 0x89990120;
  /**
   * Two groups carry a Connection Errors header: these at 0x120 to 0x123 and the VC ones from
   * 0x250. Only the prefix and the value tell them apart.
   */
  static final int E_NXN_NOTCONNECTED = 0x89990121;
  static final int E_NXN_CANNOTCONNECT = 0x89990122;
  static final int E_NXN_CANNOTDISCONNECT = 0x89990123;

  // Client-Server communication Errors
  static final int E_NXN_CLIENT_REFUSED = 0x89990130;
  static final int E_NXN_CLIENT_AUTHFAILED = 0x89990131;
  static final int E_NXN_CLIENT_NOTLOGGEDON = 0x89990132;

  // Client-Server file handling Errors
  static final int E_NXN_CANT_LOCK_FOLDER = 0x89990140;
  /**
   * The lock codes fill 0x140 to 0x14A with no gap; ALREADY_LOCKED_BY_YOU comes last at 0x14A,
   * which is ten above 0x140.
   */
  static final int E_NXN_CANT_LOCK_SYSTEM = 0x89990141;
  static final int E_NXN_LOCK_FAILED = 0x89990142;
  static final int E_NXN_NOT_AUTHORIZED = 0x89990143;
  static final int E_NXN_ALREADY_LOCKED = 0x89990144;
  static final int E_NXN_NOT_LOCKED = 0x89990145;
  static final int E_NXN_NOT_LOCKED_BY_YOU = 0x89990146;
  static final int E_NXN_UNLOCK_FAILED = 0x89990147;
  static final int E_NXN_NO_WORKING_PATH = 0x89990148;
  static final int E_NXN_BAD_RECOVERY = 0x89990149;
  static final int E_NXN_ALREADY_LOCKED_BY_YOU = 0x8999014A;

  // Server Errors
  static final int E_NXN_SERVER_EXPIRED = 0x89990160;
  /**
   * The server codes 0x160 to 0x166 are contiguous, but the codes that follow are not declared in
   * ascending order: 0x181, 0x173, 0x170, 0x175, 0x171, 0x174, 0x179.
   */
  static final int E_NXN_SERVER_LICENSE_LIMITED = 0x89990161;
  static final int E_NXN_DONGLE_NOT_AVAILABLE_SERVER = 0x89990162;
  static final int E_NXN_INVALID_REGISTRATION_KEY = 0x89990163;
  static final int E_NXN_INCOMPATIBLE_VERSIONS = 0x89990164;
  static final int E_NXN_SERVER_INSTANTIATION_FAILED = 0x89990165;
  static final int E_NXN_SERVER_ADMINLOCK = 0x89990166;
  static final int E_NXN_SERVER_ADMIN_EXCLUSIVE_ACCESS = 0x89990181;

  /**
   * This value (0x173) and SERVER_ADMINLOCK (0x166) are distinct, so a single equality test
   * matches only one of the two admin-lock codes.
   */
  static final int E_NXN_CCS_SERVER_ADMINLOCK = 0x89990173;

  static final int E_NXN_FIND_INVALID_EXPRESSION = 0x89990170;
  static final int E_NXN_FIND_CANNOT_INIT_INDEXED_SEARCH = 0x89990175;
  static final int E_NXN_PROJECT_LOCKED = 0x89990171;
  static final int E_NXN_SERVER_TEMPORARILY_LOCKED = 0x89990174;
  static final int E_NXN_BACKUP_CURRENTLY_RUNNING = 0x89990179;

  // Errors that inform the client that a fault occured because the partial or full backup is not available
  static final int E_NXN_PARTIAL_OR_FULL_BACKUP_NOT_AVAILABLE = 0x89990183;

  // Errors that inform the client that action is needed - information needed to be fed to
  // the client to complete the upload and checkin
  static final int E_NXN_ASK_USER_FOR_SPLIT = 0x89990190;
  /**
   * Together with ASK_USER_FOR_SPLIT above, the split codes are 0x190 and 0x191. MERGE_NEEDED
   * follows at 0x196, with 0x192 to 0x195 unused.
   */
  static final int E_NXN_SPLIT_FOR_USER_NOT_ALLOWED = 0x89990191;

  // Merge errors
  static final int E_NXN_MERGE_NEEDED = 0x89990196;

  // Resource errors
  static final int E_NXN_CANNOT_DELETE_ESSENCE_CONTAINER_RESERVATION = 0x899901A1;
  /**
   * The resource codes lie in 0x1A1 to 0x1A8 but are declared out of order, with 0x1A5 before
   * 0x1A4, and 0x1A3 has no constant.
   */
  static final int E_NXN_CANNOT_DELETE_ESSENCE_DEPENDENCY = 0x899901A2;
  static final int E_NXN_CANNOT_DELETE_ESSENCE_OFFLINE = 0x899901A5;
  static final int E_NXN_CHANGED_DURING_ENUMERATION = 0x899901A4;
  static final int E_NXN_CANNOT_DELETE_ESSENCE_ONLINE = 0x899901A6;
  static final int E_NXN_CANNOT_DELETE_REFERENCED_ASSET = 0x899901A7;
  static final int E_NXN_ALREADY_SCHEDULED_FOR_DELETION = 0x899901A8;

  // Version Control Error messages

  // Version Object Errors
  static final int E_NXN_VC_OBJECT_NOT_INIT = 0x89990200;
  /**
   * The version-control codes start at 0x200 and mostly give each group its own block of sixteen:
   * 0x20x objects, 0x22x buckets, 0x24x client proxy, 0x25x connection, 0x26x extension, 0x27x
   * common objects, 0x28x file-system client and 0x29x queue manager.
   */
  static final int E_NXN_VC_OBJECT_NOT_FOUND = 0x89990201;
  static final int E_NXN_VC_OBJECT_EXISTS = 0x89990202;

  // Bucket Errors
  static final int E_NXN_VC_BUCKET_COPY_FAILED = 0x89990220;
  static final int E_NXN_VC_BUCKET_FILE_EXISTS = 0x89990221;
  static final int E_NXN_VC_BUCKET_FILE_NOT_EXIST = 0x89990222;
  static final int E_NXN_VC_BUCKET_OFFLINE = 0x89990223;
  static final int E_NXN_VC_BUCKET_COOKIE_NOT_EXIST = 0x89990224;
  static final int E_NXN_VC_BUCKET_COOKIE_CAN_NOT_CREATE = 0x89990225;
  static final int E_NXN_VC_BUCKET_COOKIE_CAN_NOT_READ = 0x89990226;
  static final int E_NXN_VC_BUCKET_COOKIE_FILE_INVALID = 0x89990227;
  static final int E_NXN_VC_BUCKET_COOKIE_MISMATCH = 0x89990228;
  static final int E_NXN_VC_BUCKET_FOLDER_ALREADY_EXISTS = 0x89990229;

  // DB error
  static final int E_NXN_VC_NO_DBPERSIST_SUPPORT =0x89990230;
  /**
   * The DB and data groups share the 0x23x block, 0x230 to 0x234 here and 0x235 to 0x239 below, so
   * the block alone does not show which group a code belongs to.
   */
  static final int E_NXN_VC_NO_DBPERSISTOBJ_SUPPORT = 0x89990231;
  static final int E_NXN_VC_NO_PROPERTY_SUPPORT = 0x89990232;
  static final int E_NXN_VC_NO_HANDLESTORE_SUPPORT = 0x89990233;
  static final int E_NXN_VC_NO_HSOBJ_SUPPORT = 0x89990234;
    
    
  // Data Errors
  static final int E_NXN_VC_UNKNOWN_COMMAND = 0x89990235;
  static final int E_NXN_VC_NO_SUCH_VERSION = 0x89990236;
  static final int E_NXN_VC_IDENTICAL_VERSIONS = 0x89990237;
  static final int E_NXN_VC_DISK_FULL = 0x89990238;
  static final int E_NXN_VC_ROLLBACK_TO_LATEST = 0x89990239;
  
  // Client Proxy Errors
  static final int E_NXN_VC_NOT_LOGGEDON = 0x89990240;
  
  // Connection Errors
  static final int E_NXN_VC_WRONG_COOKIE = 0x89990250;
  /**
   * These VC connection codes run from 0x250 to 0x253 and do not overlap the general connection
   * codes at 0x120 to 0x123.
   */
  static final int E_NXN_VC_WRONG_USERNAME = 0x89990251;
  static final int E_NXN_VC_WRONG_PASSWORD = 0x89990252;
  static final int E_NXN_VC_DB_NOTFOUND = 0x89990253;
  
  // DBServer Extension
  static final int E_NXN_VC_DBSRVEX_PROPLOOKUPFAILED = 0x89990260;
  static final int E_NXN_VC_DBSRVEX_DISABLED = 0x89990261;
  static final int E_NXN_VC_DBSRVEX_SERVER_NOT_INIT = 0x89990262;
  
  // Commonobject errors
  static final int E_NXN_VC_COMMON_OBJ_NOT_FOUND = 0x89990270;
  
  // File system Client Errors
  static final int E_NXN_VC_CLIENT_MOVE_TO_LOCAL = 0x89990280;
  static final int E_NXN_VC_CLIENT_VERSION_OFFLINE = 0x89990281;

  // VC Queue Manager Errors
  static final int E_NXN_QUEUE_MGR_DATA_CORRUPTED = 0x89990290;
  static final int E_NXN_QUEUE_MGR_WRONG_FILETYPE = 0x89990291;
    
    
  // User Management Errors
  static final int E_NXN_UM_LOGIN_AS_USERMANAGEMENT = 0x89990300;
  /**
   * The user-management codes span 0x300 to 0x308, then NOT_CCS at 0x310 and NOT_A_ROLE at 0x312,
   * then a second run from 0x351 to 0x355; 0x309, 0x311 and 0x313 to 0x350 have no constant.
   */
  static final int E_NXN_UM_COMMAND_NOT_ALLOWED = 0x89990301;
  static final int E_NXN_UM_USER_EXISTS = 0x89990302;
  static final int E_NXN_UM_COMMAND_EXISTS = 0x89990303;
  static final int E_NXN_UM_USER_DOES_NOT_EXIST = 0x89990304;
  static final int E_NXN_UM_USER_INVALID = 0x89990305;
  static final int E_NXN_UM_COMMAND_NOT_ALLOWED_SYSTEM = 0x89990306;
  static final int E_NXN_UM_COMMAND_NOT_ALLOWED_LEVEL = 0x89990307;
  static final int E_NXN_UM_COMMAND_NOT_ALLOWED_OWN = 0x89990308;
  static final int E_NXN_NOT_CCS = 0x89990310;
  static final int E_NXN_NOT_A_ROLE = 0x89990312;
  static final int E_NXN_UM_USER_NAME_ALREADY_USED = 0x89990351;
  static final int E_NXN_UM_USER_CREATION_FAILED = 0x89990352;
  static final int E_NXN_UM_USER_CONNOT_BE_MOVED_OR_REMOVED = 0x89990353;
  static final int E_NXN_UM_USER_WAS_NOT_DELETED_BEFORE = 0x89990354;
  static final int E_NXN_UM_NOT_A_USER = 0x89990355;

  // STE session errors
  static final int E_NXN_NO_OPEN_SESSION = 0x89990450;
    
  // Messenger Errors
  static final int E_NXN_MESSENGER_SENDER_DOES_NOT_EXIST             = 0x89990900;
  /**
   * The messenger codes are contiguous from 0x900 to 0x908. The stream code declared last sits at
   * 0x150, numerically between the lock codes and the server codes although it is declared after
   * both.
   */
  static final int E_NXN_MESSENGER_RECIPIENT_DOES_NOT_EXIST          = 0x89990901;
  static final int E_NXN_MESSENGER_SENDER_IS_NOT_A_USER              = 0x89990902;
  static final int E_NXN_MESSENGER_INVALID_ATTACHMENT                = 0x89990903;
  static final int E_NXN_MESSENGER_INVALID_BLOCK_SIZE                = 0x89990904;
  static final int E_NXN_MESSENGER_INVALID_MESSAGE_HANDLE            = 0x89990905;
  static final int E_NXN_MESSENGER_INCONSISTENT_VIEWING_STATUS       = 0x89990906;
  static final int E_NXN_MESSENGER_COULD_NOT_CREATE_OUTBOX           = 0x89990907;
  static final int E_NXN_MESSENGER_COULD_NOT_CREATE_INBOX            = 0x89990908;

  // Content Stream Errors
  static final int E_NXN_STREAM_SERVER_NOT_REGISTERED                = 0x89990150;

}
