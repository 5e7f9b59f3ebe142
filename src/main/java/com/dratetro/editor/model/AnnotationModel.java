/*
 * Declares the operations on one media object's annotation data: reading all entries or those with
 * given UMIDs, adding or updating, removing, cleaning up a given data set, and loading initial
 * annotation infos.
 */
package com.dratetro.editor.model;

import com.dratetro.workgroup.media.util.UMID;

import java.util.Collection;

import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;

public interface AnnotationModel {

    AnnotationData getAll();

    AnnotationData getAll(Collection<UMID> ids);

    void cleanup(AnnotationData data);

    void updateOrAdd(AnnotationInfo info);

    void updateOrAdd(Collection<AnnotationInfo> infos);

    void removeAll(Collection<UMID> ids);

    void remove(UMID id);

    Collection<AnnotationInfo> initValues(Collection<AnnotationInfo> infos, boolean supportAutolinkLocators);

}
