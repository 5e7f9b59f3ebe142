package net.lorrerel.JXDK.connection;

import net.lorrerel.platform.PlatformFile;

/**
 * Import parameters.
 */
public abstract class FileImportParam extends FileUploadParam {
    /**
     * Both files are null until set. These setters return void, unlike the chaining setters of the
     * other parameter classes.
     */
    private PlatformFile         mappedFile;
    private PlatformFile         importFile;

    /**
     * 
     * @return mapped file
     */
    public PlatformFile mappedFile()
    {
        return mappedFile;
    }
    
    /**
     * Sets the mapped file.
     * 
     * @param mappedFile
     */
    public void mappedFile(PlatformFile mappedFile)
    {
        this.mappedFile = mappedFile;
    }

    /**
     * The import file
     * 
     * @return importFile
     */
    public PlatformFile importFile()
    {
        return importFile;
    }

    /**
     * Sets the import file
     * 
     * @param importFile
     */
    public void importFile(PlatformFile importFile)
    {
        this.importFile = importFile;
    }
    
}
