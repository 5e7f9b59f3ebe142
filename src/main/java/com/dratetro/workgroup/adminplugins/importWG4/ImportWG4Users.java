package com.dratetro.workgroup.adminplugins.importWG4;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.CreateUserCommand;
import net.lorrerel.common.Log;

public class ImportWG4Users extends ImportWG4Items {

	private UserGroupNode adminNodes = null;
	private UserGroupNode deflultUser = null;
	private UserGroupNode migratedUser = null;

	private static final String MIGRATEDUSERS = "Migrated Users";
	private static final String ADMINISTRATOR = "Administrators";
	private static final String MIME_TYPE_USER =
	"User";

	private static final String DEFAULT =
        "Default";

	public ImportWG4Users() {
		super("select count(*) from userlookup where privilege in (1,2)");
		name = AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Users.Name");
	}
	
	public  int  QueryImportItem(Connection c, ImportWG4ItemListerner response)
	throws CommandFailedException
	{
		super.QueryImportItem(c,response);
		response.fireQueryResultUpdated(this);
		return total;
	}
	public int doImport(Connection c, Node node, ImportWG4ItemListerner response )
	 throws CommandFailedException,OperationVetoException
	{
		resultStr = AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.Loading");
		response.fireImportStart("");	     
	     ProjectNode proj = JXDKUtilities.getProjectNode(node);
	     ServerNode serverNode = null;

	     try {
	       // The login must come before the group lookup and the user creation; the finally block
	       // logs out even if either of them throws.
	       serverNode = proj.getServerNode(proj.getAuthentification());
	      serverNode.login(new ResponseHandler());
	      // This fills the three group fields that importWG4Users relies on, so it must run first.
	      resolveABUserGroups(serverNode);
	       importWG4Users(c, response);		
	     } finally {
		      if (serverNode != null) {
		        serverNode.logout();
		      }
	     }
		// The success and failure counts are only written to the text box; the return value is
		// always 0.
		return 0;
	}

	protected int importWG4Users(Connection c, ImportWG4ItemListerner response)
	throws CommandFailedException,OperationVetoException
	{
		String  sql = "select privilege, username, password, description  from userlookup where privilege in (1,2)";
		int totalUsers = 0;
		int failedToImportUsers = 0;
		try {
			ResultSet rst=  executeSQL(c,sql);
			while(rst.next()) {
				int privilege = rst.getInt(1);
				String uname = rst.getString(2);
				String passwd = rst.getString(3);
				String desc = rst.getString(4);
				
				// Privilege 1 goes to the Administrators group; the only other value the query
				// returns is 2, which goes to Migrated Users.
				UserGroupNode thisGroup = privilege == 1 ? adminNodes : migratedUser;
				// A null password column would throw here, and that NullPointerException is not
				// caught per user, so it ends the whole import.
				String decodedPassword = decodeWG4Password(passwd.toCharArray());
				
				writeToTextBox(response, AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Users.doImport.message.importingUser", new Object[] {uname}));
				try {
					createUser(thisGroup, uname, decodedPassword, desc);
					totalUsers++;
				} catch (CommandFailedException e) {
					failedToImportUsers++;
					writeToTextBox(response, AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Users.doImport.message.failedToCreateUser", new Object[] {uname, e.getMessage()}));
				}
			}
			// The result set is not closed if an SQLException is thrown partway through.
			rst.getStatement().close();
			writeToTextBox(response, AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Users.doImport.message.usersImported", new Object[] {totalUsers, failedToImportUsers}));
			return 0;
		}catch( SQLException e) 
		{
			Log.write(e);
			throw new CommandFailedException(e);
		}
	
	}

    private void resolveABUserGroups(ServerNode serverNode) throws OperationVetoException, CommandFailedException
    {
        ProjectNode centralProject = serverNode.getCentralProjectNode();
        UserGroupNode usersRoot = (UserGroupNode)centralProject.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS);
        Children children = usersRoot.children();
        // The children are copied first, so the scan does not walk the live collection while it is
        // in use.
        ArrayList copy = new ArrayList(children.size());
        Algorithms.toCollection(children, copy);
        
        for (int i = 0; i < copy.size(); ++i) {
            DbNode node = (DbNode)copy.get(i);
            // Only user-typed group nodes are matched, by exact name; if two groups share a name,
            // the last one in child order wins.
            if (node.getMimeType().equals(MIME_TYPE_USER) && node instanceof UserGroupNode) {
                String name = node.getName();
                if (ADMINISTRATOR.equals(name)) { 
                  adminNodes = (UserGroupNode) node;
                } 
                else if (DEFAULT.equals(name)) {
                  deflultUser = (UserGroupNode) node;
                }
                else if (MIGRATEDUSERS.equals(name)) { 
                    migratedUser = (UserGroupNode) node;
                } 
            } 
        }
        
        // A group that is missing falls back to the users root, so creation never gets a null
        // parent.
        if (adminNodes == null)
        	adminNodes = usersRoot;
        if (deflultUser == null)
        	deflultUser = usersRoot;
        if (migratedUser == null)
        	migratedUser = usersRoot;
    }


    private void createUser(UserGroupNode usersRoot, String userName, String password, String description) throws OperationVetoException, CommandFailedException
    {
        // Rows with an empty user name are skipped silently and still count as imported by the
        // caller.
        if (userName.length() > 0)
        {
            UserAuthentification userAuthenticication = UserAuthentification.fromClearStringPassword(userName, password);
            Log.writeDebug("Import WG4 user:" + userName);
            CreateUserCommand createUser = CreateUserCommand.create(userAuthenticication);
            if (description != null && description.length() > 0)
            	createUser.setComment(description);
            createUser.executeCreateUser(new ResponseHandler(), usersRoot);
        }
    }
    
    
    
    /**
     * This is the reverse lookup for the standard Base64 alphabet; -1 marks a char that the
     * decoder skips.
     */
    private static byte[] codes = new byte[256];
    static {
        for (int i=0; i<256; i++) codes[i] = -1;
        for (int i = 'A'; i <= 'Z'; i++) codes[i] = (byte)(i-'A');
        for (int i = 'a'; i <= 'z'; i++) codes[i] = (byte)(26 + i - 'a');
        for (int i = '0'; i <= '9'; i++) codes[i] = (byte)(52 + i - '0');
        codes['+'] = 62;
        codes['/'] = 63;
    }

	/**
	 * Decodes a BASE64 encoded char array.
	 * @param data The Base64 encoded data
	 * @return decoded data
	 */
    public static String decodeWG4Password(char[] data) {
        int tempLen = data.length;
        for( int ix=0; ix<data.length; ix++ ) {
            // A char above 255 would index past the 256-entry table, so it is treated as invalid
            // before the lookup, the same as '=' padding and whitespace.
            if( (data[ix] > 255) || codes[ data[ix] ] < 0 )
                 --tempLen; // Ignore non-valid chars and padding
        }
        // calculate required length:
        //  -- 3 bytes for every 4 valid base64 chars
        //  -- plus 2 bytes if there are 3 extra base64 chars,
        //     or plus 1 byte if there are 2 extra.
        int len = (tempLen / 4) * 3;
        // A remainder of 1 adds no byte, because 6 bits cannot fill one; for example, 10 valid
        // chars give 2*3+2 = 8 bytes.
        if( (tempLen % 4) == 3 ) len += 2;
        if( (tempLen % 4) == 2 ) len += 1;
        byte[] out = new byte[len];

        int shift = 0; // # of excess bits stored in accum
        int accum = 0; // excess bits
        int index = 0;

        // we now go through the entire array (NOT using the 'tempLen' value)
        for( int ix=0; ix<data.length; ix++ ) {
            int value = (data[ix]>255) ? -1 : codes[ data[ix] ];
  
            if ( value >= 0 ) { // skip over non-code
                accum <<= 6; // bits shift up by 6 each time thru
                shift += 6; // loop, with new bits being put in
                accum |= value; // at the bottom.
                if ( shift >= 8 ) { // whenever there are 8 or more shifted in,
                    shift -= 8; // write them out (from the top, leaving any
                    out[index++] =  // excess at the bottom for next iteration.
                        (byte) ((accum >> shift) & 0xff );
                }
            }
            // we will also have skipped processing a padding null byte ('=') here;
            // these are used ONLY for padding to an even length and do not legally
            // occur as encoded data. for this reason we can ignore the fact that
            // no index++ operation occurs in that special case: the out[] array is
            // initialized to all-zero bytes to start and that works to produce the
            // correct output in this circumstance.
        }

        // Both loops skip the same chars, so index should always equal len; a mismatch means the
        // counting and decoding rules have drifted apart.
        if( index != out.length) {
            throw new Error("Miscalculated data length (wrote "+index+" instead of "+out.length+")");
        }

        // The bytes become a String in the platform default charset, so non-ASCII passwords depend
        // on the JVM's encoding.
        return new String(out);
    }

}
