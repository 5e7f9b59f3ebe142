/*
 * Supplies names, icons, type descriptions and traversal flags for SMB files in a Swing file
 * chooser, and passes every other file to FileViewUtilities.getFileView(). Most answers come from
 * the SMB type, read by running an SmbOperation through JCifsFile.execute. The static getIcon maps
 * servers and workgroups to the computer icon and shares to the hard-drive icon. For files and
 * directories it uses 16-pixel platform icons. JCifsFileSystemView calls the static getIcon
 * directly, while the instance getIcon caches its results per file.
 */
package net.lorrerel.GUI.dialogs.jcifs;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileView;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import net.lorrerel.GUI.util.FileViewUtilities;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

public class JCifsFileView extends FileView {
    
    /**
     * Weak keys let entries go once a JCifsFile is no longer reachable. A failed lookup stores
     * null, which getIcon treats as a miss, so it is tried again.
     */
    private final Map<JCifsFile, Icon> iconCache = new WeakHashMap<JCifsFile, Icon>();
    
    static Icon getIcon(JCifsFile jcifsFile) {
        try {
            // One server round trip reads the SMB type. An IOException is logged and gives a null
            // icon.
            Integer type = (Integer) jcifsFile.execute(new JCifsFile.SmbOperation() {
                Object execute(SmbFile smbFile) throws SmbException {
                    return new Integer(smbFile.getType());
                }
            });
            if (type != null && (type.intValue() == SmbFile.TYPE_SERVER || type.intValue() == SmbFile.TYPE_WORKGROUP)) {
                return UIManager.getIcon("FileView.computerIcon");
            } else if (type != null && type.intValue() == SmbFile.TYPE_SHARE) {
                return UIManager.getIcon("FileView.hardDriveIcon");
                
            } else {
                RenderedImage iconImage;
                if (jcifsFile.isDirectory()) {
                    iconImage = PlatformManager.getSpecialIcon(PlatformManager.IconType.FOLDER_ICON, 16);
                } else {
                    // Only the entry's name is handed to the platform as a local path, so the
                    // platform chooses the icon from that name.
                    PlatformFile file = PlatformManager.fileFromLocalPath(jcifsFile.getName());
                    iconImage = file.getIcon(16);
                    // The unknown-file icon is used when the platform has no icon for the name.
                    if (iconImage == null)
                        iconImage = PlatformManager.getSpecialIcon(PlatformManager.IconType.UNKNOWN_ICON, 16);
                }
                
                return RendererUtilities.createRenderedImageIcon(iconImage);
            }
        } catch (IOException e) {
            Log.write(e);
            return null;
        }
    }
    
    public String getDescription(File f) {
        if(f instanceof JCifsFile) {
            // SMB files get no description.
            return null;
        } else {
            return FileViewUtilities.getFileView().getDescription(f);
        }
    }
    
    public Icon getIcon(File f) {
        if (f instanceof JCifsFile) {
            Icon icon = this.iconCache.get(f);
            if (icon == null) {
                icon = JCifsFileView.getIcon((JCifsFile) f);
                this.iconCache.put((JCifsFile) f, icon);
            }
            return icon;
        } else {
            return FileViewUtilities.getFileView().getIcon(f);
        }
    }
    
    
    public String getName(File f) {
        if(f instanceof JCifsFile) {
            String name = f.getName();
            
            if (name.equals("smb://"))
                name = "smb:// (Microsoft Windows Network)";
            
            // A trailing slash on directories and shares is dropped; for example "docs/" is shown
            // as "docs".
            if (name.endsWith("/"))
                name = name.substring(0, name.length()-1);
            
            return name;
        } else {
            return FileViewUtilities.getFileView().getName(f);
        }
    }
    
    public String getTypeDescription(File f) {
        if (f instanceof JCifsFile) {
            try {
               JCifsFile jcifsFile = (JCifsFile) f;
                Integer type = (Integer) jcifsFile.execute(new JCifsFile.SmbOperation() {
                    Object execute(SmbFile smbFile) throws SmbException {
                        return new Integer(smbFile.getType());
                    }
                });
                // A null type gives no description instead of the delegated one.
                if (type == null)
                    return null;
                else switch (type.intValue()) {
                    case SmbFile.TYPE_FILESYSTEM:
                        // A second SMB call reads the attribute bits. Masking with ATTR_DIRECTORY
                        // leaves either that bit or 0, which picks "Directory" or "File".
                        Integer attr = (Integer) jcifsFile.execute(new JCifsFile.SmbOperation() {
                            Object execute(SmbFile smbFile) throws SmbException {
                                return new Integer(smbFile.getAttributes());
                            }
                        });
                        switch (attr.intValue() & SmbFile.ATTR_DIRECTORY) {
                            case SmbFile.ATTR_DIRECTORY:
                                return "Directory";
                            default:
                                return "File";
                        }
                        
                    case SmbFile.TYPE_NAMED_PIPE:
                        return "Named Pipe";
                        
                    case SmbFile.TYPE_PRINTER:
                        return "Printer";
                        
                    case SmbFile.TYPE_COMM:
                        return "Communication Device";
                        
                    case SmbFile.TYPE_SHARE:
                        return "Share";
                        
                    case SmbFile.TYPE_SERVER:
                        return "Server";
                        
                    case SmbFile.TYPE_WORKGROUP:
                        return "Domain/Workgroup";
                        
                    // Unlisted types, like an IOException above, fall through to the delegated
                    // type description.
                    default:
                        break;
                        
                }
            } catch (IOException e) {
                Log.write(e);
            }
        }
        return FileViewUtilities.getFileView().getTypeDescription(f);
    }
    
    public Boolean isTraversable(File f) {
        // An SMB entry can be traversed exactly when isDirectory reports true.
        if (f instanceof JCifsFile)
            return Boolean.valueOf(f.isDirectory());
        else
            return FileViewUtilities.getFileView().isTraversable(f);
    }
    
}
