package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.util.InterplayUtil;

/**
 * This class contains an AvClipNode filter to only allow the archived clips to be considered.
 */

public class AvRestorableClipNodeFilter extends AvClipNodeFilter {

    public AvRestorableClipNodeFilter() {

        // The archive types are accepted first. The rejections that follow exclude rendered
        // effects and file mobs even if they were accepted above.
        for (String archiveMimeType : InterplayUtil.getAvidWG4ArchiveMimeTypes()) {
            super.accept(archiveMimeType);
        }

        super.accept(AvConstants.AB_PROPERTY_MIME_TYPE_ARCHIVED_FILE_ASSET);
        reject(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT);
        reject(AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB);
    }
}
