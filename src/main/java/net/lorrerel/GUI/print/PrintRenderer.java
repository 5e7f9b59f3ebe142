/*
 * Interface for output back ends used for preview, printing and export. A caller sets the FOP
 * factory, transform and source with setPrintParams, then calls render. getUniqueID is the key by
 * which FOWriter looks up renderers and PrintRunner checks whether an export type is supported.
 */
package net.lorrerel.GUI.print;

import java.awt.Component;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;

import org.apache.fop.apps.FopFactory;

public interface PrintRenderer {

    /**
     * Renderer type.
     */
    public static final int TYPE_GUI = -1;

    /**
     * Renderer type.
     */
    public static final int TYPE_PDF = 0;

    /**
     * Renderer type.
     */
    public static final int TYPE_TXT = 1;

    /**
     * Renderer type.
     */
    public static final int TYPE_HTML = 2;


    public int getUniqueID();

    public void setPrintParams(FopFactory driver, Transformer transform, Source printData, Component owner);

    public boolean render(Component owner);

    public String getDisplayName();

    public void addPrintProgressListener(PrintProgressListener l);

    public void removePrintProgressListener(PrintProgressListener l);

}
