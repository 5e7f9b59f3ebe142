/*
 * Base for the units of a WG4 database import. Each subclass carries a count query, a display name
 * and its own doImport, and createImportItems picks which units to build from the kind of project
 * node. It also stores the chosen login in static fields, which loginToDB then reads to open a
 * JDBC connection, so createImportItems must run first for that login to apply. Subclasses run
 * queries through executeSQL, which leaves the statement open; queryItem, getItems, getItemInfo
 * and readStream each close it through the result set after reading. Progress and results reach
 * the caller through an ImportWG4ItemListerner, and readStream copies binary columns through
 * chunkedOutputStream, optionally feeding a Checksum.
 */
package com.dratetro.workgroup.adminplugins.importWG4;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Checksum;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;
import net.lorrerel.common.PluginClassLoader;

import org.jetbrains.annotations.NonNls;

/**
 * Handles the details of importing items from a WG4.
 */
public abstract class ImportWG4Items
{
    /**
     * Last status text: SendMGS sets it before firing the import-start event, and queryItem clears
     * it to an empty string.
     */
    protected String resultStr = "NULL";
    @NonNls
    protected String sql;
    /**
     * Row count from the last QueryImportItem; getItems also uses it as the initial list capacity.
     */
    protected int total = 0;
    protected String name = "NULL";

    /**
     * Set only by subclasses that override setSelection; ImportWG4Projects treats null as "import
     * every project".
     */
    protected List selectedList = null;

    /**
     * Per-import tallies that subclasses reset and update inside doImport.
     */
    protected int totalClipsImported = 0;
    protected int totalClipsFailedToImported = 0;

    /**
     * Login settings shared by every instance: setLogin overwrites all four and loginToDB reads
     * them, so the most recent createImportItems call decides the database of the next login.
     */
    @NonNls
    protected static String mUID = "ramuser";
    @NonNls
    protected static String mPWD = "<db-password>";
    @NonNls
    protected static String mURL = "jdbc:JSQLConnect://";
    @NonNls
    protected static String mDriver = "com.jnetdirect.jsql.JSQLDriver";

    /**
     * sql is the count query that QueryImportItem runs; subclasses set name after calling this.
     */
    public ImportWG4Items(@NonNls String sql)
    {
        this.sql = sql;
    }

    public String toString()
    {
        return name;
    }

    public int getTotal()
    {
        return total;
    }

    //Doubles every ' so the string can be used inside an SQL literal
    public static String toSQLString(String in)
    {
        // For example O'Brien becomes O''Brien; a null input throws NullPointerException.
        return in.replaceAll("'", "''");
    }

    public String getResult()
    {
        return resultStr;
    }


    /**
     * Called only from createImportItems, and always replaces all four static fields together.
     */
    private static void setLogin(@NonNls String UID, @NonNls String PWD, @NonNls String URL, @NonNls String DRIVER)
    {
        mUID = UID;
        mPWD = PWD;
        mURL = URL;
        mDriver = DRIVER;
    }

    /**
     * Archive nodes take user, password, URL and driver from Configuration with fallbacks and get
     * two archive units; other nodes get five WG4 units in the order added.
     */
    public static List createImportItems(ProjectNode projectNode) throws CommandFailedException
    {
        ArrayList importItems = new ArrayList();
        //If connected to an archive add the archive nodes
        if (AvUtil.isArchiveNode(projectNode))
        {

            String user = Configuration.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.WG4Archive.user", "flashnet");
            String pwd = Configuration.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.WG4Archive.pwd", "<archive-db-password>");
            String url = Configuration.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.WG4Archive.url", "jdbc:JSQLConnect://");
            String driver = Configuration.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.WG4Archive.driver", "com.jnetdirect.jsql.JSQLDriver");
            setLogin(user, pwd, url, driver);
            importItems.add(new ImportWG4ArchiveSummary());
            importItems.add(new ImportWG4ArchiveItems());

        }
        else //projectNode is not an archive node, create the WG4 nodes.
        {
            String user = Configuration.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.WG4.user", "ramuser");
            String pwd = Configuration.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.WG4.pwd", "<db-password>");

            // Only user and password are configurable on this path; URL and driver are reset to
            // fixed values, replacing any archive settings left by an earlier call.
            setLogin(user, pwd, "jdbc:JSQLConnect://", "com.jnetdirect.jsql.JSQLDriver");
            importItems.add(new ImportWG4Summary());
            importItems.add(new ImportWG4Projects());
            importItems.add(new ImportWG4Catalogs());
            importItems.add(new ImportWG4Workspaces());
            importItems.add(new ImportWG4Users());
        }

        return importItems;

    }


    /**
     * Stores the count in total and reports it with the name; e.g. 12 rows and name Projects give
     * the message " 12 Projects\n".
     */
    public int QueryImportItem(Connection c, ImportWG4ItemListerner response) throws CommandFailedException
    {
        total = queryItem(c, sql);
        response.fireMessage(" " + total + " " + name + "\n");
        return total;
    }


    /**
     * Null here means the unit offers no list to choose from; selectable units override both this
     * and setSelection.
     */
    public List getSelection(Connection c, ImportWG4ItemListerner response) throws OperationVetoException, CommandFailedException
    {

        return null;
    }

    public void setSelection(List selection, ImportWG4ItemListerner response) throws OperationVetoException, CommandFailedException
    {
    }


    public abstract int doImport(Connection conn, Node node, ImportWG4ItemListerner response) throws OperationVetoException, CommandFailedException;

    /**
     * Returns column 1 of the first row as an int, or 0 when there is no row; an SQLException is
     * wrapped in CommandFailedException.
     */
    protected int queryItem(Connection conn, String sql) throws CommandFailedException
    {
        resultStr = "";
        ResultSet rst;
        int i = 0;
        try
        {

            rst = executeSQL(conn, sql);
            if (rst != null)
            {
                if (rst.next())
                {
                    i = rst.getInt(1);

                }
                // Closing the statement also closes its result set, since executeSQL leaves both
                // open.
                rst.getStatement().close();
            }
        }
        catch (SQLException e)
        {
            throw new CommandFailedException(e);
        }
        return i;
    }

    //Executes SQL to return a resultSet
    protected ResultSet executeSQL(Connection c, String sql) throws SQLException
    {
        // Forward-only, read-only cursor, suitable for the single pass each caller makes.
        Statement m_stmt;
        // The statement is not closed here; callers close it through the result set.
        m_stmt = c.createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY,
                                   java.sql.ResultSet.CONCUR_READ_ONLY);
        // Hint for the driver to fetch 250 rows per round trip.
        m_stmt.setFetchSize(250);
        return m_stmt.executeQuery(sql);
    }


    //Logs in to the database on the hostname using the current login settings.
    public static Connection loginToDB(String hostname) throws CommandFailedException
    {

        try
        {
            // Loads and initialises the configured driver class through the plugin class loader
            // before asking DriverManager for a connection.
            Class.forName(mDriver, true, PluginClassLoader.getInstance());
            // The URL is mURL followed directly by hostname, with no separator added between them.
            Connection connection = DriverManager.getConnection(mURL + hostname, mUID, mPWD);
            return connection;
        }
        catch (ClassNotFoundException nf)
        {
            // A missing driver class is reported as a localized "no SQL" message.
            throw new CommandFailedException(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Items.loginInToDB.errorMessage.noSQL"));
        }
        catch (SQLException e)
        {
            Log.write(e);
            // Login failures are logged, then rethrown with the hostname and the driver's message
            // in the localized text.
            throw new CommandFailedException(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4Items.loginInToDB.errorMessage.loginFailed", new Object[]{hostname, e.getMessage()}));
        }

    }


    //Read a binary stream from the JDBC connection and write it to the output stream that is passed in.
    protected int readStream(Connection conn, String sql, Checksum checkSum, OutputStream out) throws IOException, SQLException
    {

        //Get an input stream for the requested SQL data
        ResultSet rset = executeSQL(conn, sql);
        // Only the first row is read, copying its first column as a binary stream; returns the
        // byte count, or 0 when the query has no rows.
        if (rset.next())
        {

            //wrap the real output stream with my chunked output stream
            chunkedOutputStream bout = new chunkedOutputStream(out);
            // A null checkSum means no checksum is updated during the copy.
            bout.setCheckSumNeeded(checkSum);
            int m_size = bout.write(rset.getBinaryStream(1));
            // Closing only drops the wrapper's reference; the caller's output stream stays open.
            bout.close();
            rset.getStatement().close();
            return m_size;
        }
        rset.getStatement().close();
        return 0;
    }


    /**
     * The message travels through resultStr, not the event argument, which is always an empty
     * string.
     */
    protected void SendMGS(ImportWG4ItemListerner response, String message) throws OperationVetoException
    {
        resultStr = message;
        response.fireImportStart("");
    }

    /**
     * Forwards the text unchanged to the listener's fireMessage.
     */
    protected void writeToTextBox(ImportWG4ItemListerner response, String message) throws OperationVetoException
    {
        response.fireMessage(message);
    }

    /**
     * Collects column 1 of every row as strings in result order, keeping duplicates unless the SQL
     * removes them.
     */
    protected List  getItems(Connection c, String sql, ImportWG4ItemListerner response) throws CommandFailedException
    {

        ArrayList al = new ArrayList(total);
        try {
            ResultSet rst = executeSQL(c, sql);
            while (rst.next()) {
                al.add(rst.getString(1));
            }
            rst.getStatement().close();
        }
        catch (SQLException e)
        {
            Log.write(e);
            throw new CommandFailedException(e);

        }
        return al;
    }


    /**
     * Returns column 1 of the first row, or null when there is no row or the query fails; unlike
     * queryItem it logs SQL errors with the query text instead of throwing.
     */
    protected String getItemInfo(Connection c, String sql, ImportWG4ItemListerner response)
    {
        ResultSet rst;

        String dataAttr = null;
        try
        {
            rst = executeSQL(c, sql);
            if (rst != null)
            {
                if (rst.next()) {
                    dataAttr = rst.getString(1);
                }
                rst.getStatement().close();
            }

        }
        catch (SQLException e)
        {
            Log.writeDebug("Exception during processing sql=" + sql);
            Log.write(e);


        }
        return dataAttr;
    }


    //an output stream wrapper that copies an input stream in chunks.
    public class chunkedOutputStream extends OutputStream
    {
        /**
         * Chunk size for copies: at most 4000 bytes are read and written per pass.
         */
        private int m_len = 4000; //This is the buffer length used.
        private OutputStream m_out;
        /**
         * Null means no checksum is updated.
         */
        private Checksum checkSum = null;

        public chunkedOutputStream(OutputStream o)
        {
            m_out = o;
        }

        public void setCheckSumNeeded(Checksum checkSum)
        {
            this.checkSum = checkSum;
        }

        /**
         * Copies until read returns 0 or less, flushing after each chunk, and returns the bytes
         * copied; with full reads, 9000 bytes pass as 4000, 4000 and 1000 and 9000 is returned.
         * The input stream is left open.
         */
        public int write(InputStream in) throws IOException
        {


            byte buf[] = new byte[m_len];
            int rcount = 0;
            int total = 0;
            while ((rcount = in.read(buf)) > 0)
            {

                if (checkSum != null)
                    checkSum.update(buf, 0, rcount);

                m_out.write(buf, 0, rcount);
                m_out.flush();
                total += rcount;
            }
            m_out.flush();

            return total;
        }

        public void write(int value) throws IOException
        {
            byte[] b = new byte[1];
            // Keeps only the low 8 bits, as OutputStream.write(int) specifies; e.g. 300 is written
            // as 44.
            b[0] = (new Integer(value)).byteValue();
            m_out.write(b, 0, 1);
        }

        /**
         * Does not close the wrapped stream; it only drops the reference, so this wrapper must not
         * be written to afterwards.
         */
        public void close()
        {
            m_out = null;
        }

    }
}
