/*
 * Carries the FileNode created by AbCreateFileRequest up to the CreateFileResponse base.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.connection.requests.CreateFileResponse;

public class AbCreateFileResponse extends CreateFileResponse 
{
    public AbCreateFileResponse(FileNode file)
    {
        super(file);
    }
}
