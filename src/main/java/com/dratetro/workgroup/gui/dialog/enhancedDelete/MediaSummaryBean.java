/*
 * Holds one media quality row for the delete dialog: the quality's display name, its byte size as
 * a FileSize, an unknown-size flag and the media identifiers it covers, with the file count taken
 * from those identifiers.
 */
package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import java.util.Set;

import javax.swing.Icon;

import net.lorrerel.GUI.model.attributes.FileSize;
import net.lorrerel.JXDK.commands.enhancedDelete.MediaIdentifier;

import org.jetbrains.annotations.NonNls;

public class MediaSummaryBean extends DeleteSummaryBean {

    private Set<MediaIdentifier> candidates;
    private Integer count;
    private FileSize size;
    private String qualityName;
    private boolean hasUnknownSize;

    public MediaSummaryBean(boolean isSelected, @NonNls String qualityName, long size, boolean hasUnknownSize, @NonNls Set<MediaIdentifier> candidates) {
        super(isSelected);
        // The count is fixed here from candidates.size(); null candidates throw
        // NullPointerException. The set itself is stored, so later changes to it show in
        // getCandidates but not in getCount.
        this.count = candidates.size();
        this.size = new FileSize(size);
        this.candidates = candidates;
        this.qualityName = qualityName;
        this.hasUnknownSize = hasUnknownSize;
    }

    @Override
    public Integer getCount() {
        return count;
    }

    @Override
    public FileSize getSize() {
        return size;
    }

    public boolean hasUnknownSize() {
        return hasUnknownSize;
    }

    @Override
    public String getName() {
        return qualityName;
    }

    @Override
    public Icon getIcon() {
        // Media rows have no icon.
        return null;
    }

    public Set<MediaIdentifier> getCandidates() {
        return candidates;
    }
}
