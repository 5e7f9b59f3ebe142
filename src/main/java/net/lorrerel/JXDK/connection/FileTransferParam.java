package net.lorrerel.JXDK.connection;

import java.net.URL;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.util.CRLFStyle;
import net.lorrerel.common.Instant;
import net.lorrerel.platform.PlatformFile;

/**
 * File transfer parameters.
 */
public abstract class FileTransferParam {
    /**
     * Parameters shared by uploads and downloads. Object-typed fields stay null until set, so
     * callers can tell "unset" from 0 or false.
     */
    private URL                url;
    private DbNode             node;
    private String             comment;
    private PlatformFile       localFile;
    private Long               fileSize;
    private Integer            checkSum;
    private Instant            modTime;
    private Instant            creationTime;
    private CRLFStyle          crlfStyle;
    private Boolean            compressed;
    private Long               uncompressedSize;

    /**
     * Null until checkSum(int) is called.
     */
    public Integer checkSum()
    {
        return checkSum;
    }

    /**
     * The int is boxed into the nullable field, so 0 counts as an explicit checksum.
     */
    public FileTransferParam checkSum( int checkSum )
    {
        this.checkSum = checkSum;
        return this;
    }

    /**
     * Null until fileSize(long) is called.
     */
    public Long fileSize()
    {
        return fileSize;
    }

    /**
     * The long is boxed into the nullable field, so 0 counts as an explicit size.
     */
    public FileTransferParam fileSize( long fileSize )
    {
        this.fileSize = fileSize;
        return this;
    }

    /**
     * Returns null if no modification time has been set.
     */
    public Instant modTime()
    {
        return modTime;
    }

    /**
     * Sets the modification time; null clears it. Returns this.
     */
    public FileTransferParam modTime( Instant time )
    {
        this.modTime = time;
        return this;
    }

    /**
     * Gets CrLf style
     * @return CrLf style
     */
    public CRLFStyle crlfStyle()
    {
    return crlfStyle;
}
    
    /**
     * Set CrLf style
     * 
     * @param crlfStyle
     * @return this
     */
    public FileTransferParam crlfStyle( CRLFStyle crlfStyle )
    {
    this.crlfStyle = crlfStyle;
    return this;
}

    /**
     * get creation time
     * @return creation time
     */
    public Instant creationTime()
    {
    return creationTime;
}

    /**
     * set creation time
     * 
     * @param time
     * @return this
     */
    public FileTransferParam creationTime( Instant time )
    {
    this.creationTime = time;
    return this;
}

    /**
     * The URL of the transferred file
     * 
     * @return url
     */
    public URL url()
    {
    return this.url;
}

    /**
     * Set the URL of the transferred file
     * 
     * @param url
     * @return this
     */
    public FileTransferParam url( URL url )
    {
    this.url = url;
    return this;
}

    /**
     * @return the local file 
     */
    public PlatformFile localFile()
    {
    return this.localFile;
}

    /**
     * Set the local file
     * 
     * @param localFile
     * @return this
     */
    public FileTransferParam localFile( PlatformFile localFile )
    {
    this.localFile = localFile;
    return this;
}

    /**
     * @return comment The comment
     */
    public String comment()
    {
    return this.comment;
}

    /**
     * Set the comment text
     * 
     * @param comment
     * @return this
     */
    public FileTransferParam comment( String comment )
    {
    this.comment = comment;
    return this;
}

    /**
     * get flag if the file is compressed
     * 
     * @return compressed flag
     */
    public Boolean compressed()
    {
    return compressed;
}

    /**
     * set flag if the file is compressed or not.
     * 
     * @param compressed flag
     * @return this
     */
    public FileTransferParam compressed( Boolean compressed )
    {
    this.compressed = compressed;
    return this;
}

    /**
     * get uncompressed size
     * 
     * @return uncompressed size
     */
    public Long uncompressedSize()
    {
    return uncompressedSize;
}

    /**
     * set uncompressed size
     * 
     * @param size uncompressed size
     * @return this
     */
    public FileTransferParam uncompressedSize( Long size )
    {
    this.uncompressedSize = size;
    return this;
}

    /**
     * get the node
     *
     * @return node
     */
    public DbNode node()
    {
    return this.node;
}

    /**
     * set the node
     * 
     * @param node
     * @return this
     */
    public FileTransferParam node( DbNode node )
    {
    this.node = node;
    return this;
}
}
