package com.dratetro.editor.model;

import java.util.List;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.wghelpers.timecode.TimeUnit;

public interface ClipModel {

    /**
     * Everytime something changes in the media model, the timecode offset of this model
     * needs to be updated.
     * <p/>
     * <p/>
     * Example 1 : A new clip has been added to this model at the position 0. This new clip
     * has a timecode offset of 100. Therefore, the timecode offset of this clip model will
     * be 100.
     * <p/>
     * <p/>
     * Example 2 : A new clip is now added to this model, but at the position 1. In
     * consequence, the first position is not null any more, so the <code>timecodeOffset</code>
     * of this clip model needs to be set to 0
     * <p/>
     * <pre>
     * ClipModel clipModel = ;
     *
     * Clip clipAtPosition0 = createClip(timecodeOffset(100));
     * Clip clipAtPositon1 = createClip(timecodeOffset(200));
     *
     * clipModel.setTimecodeOffet(timecodeOffset(0));
     * clipModel.addClipAt(0, clipAtPosition0);
     * assert clipModel.getTimecodeOffset().getTimecode() == clipAtPosition0.getOffset();
     *
     * clipModel.setTimecodeOffet(timecodeOffset(0));
     * clipModel.addClipAt(1, clipAtPositon1);
     * assert clipModel.getTimecodeOffset().getTimecode() == 0;
     * </pre>
     *
     * @param timecodeOffset the new timecode offset of this model
     */
    void setTimeCodeOffset(TimeUnit timecodeOffset);

    /**
     * Gives the position of the clip in the model.
     */
    int indexOf(Clip clip);

    /**
     * Gives the duration of the whole model.
     */
    long getDuration();

    Clip getClipAt(int index);

    int getClipCount();

    /**
     * Adding or removing a clip can change the timecode offset, as described for
     * setTimeCodeOffset.
     */
    void addClip(Clip clip);

    void addClipAt(int index, Clip clip);

    Clip removeClipAt(int index);

    boolean removeClip(Clip clip);

    boolean isCompatible(Clip clip);

    ClipCompatible compatible(Clip clip);

    /**
     * Returns all clips.
     * <p>
     * The implementation of this method returns a snapshot containing all
     * valid clips of the model. A clip is valid as long as all references are
     * available.
     *
     * @return the clips — Never <code>null</code>
     */
    List<Clip> getAll();

    /**
     * Returns the timecode offset of this clip model in the media model. This value is
     * initialized with the first clip added to the model and updated everytime the content
     * of the model changes.
     * <p/>
     * Example 1 : A new clip has been added to this model at the position 0. This new clip has
     * a timecode offset of 100. Then the timecode offset of this clip model is 100.
     * <p/>
     * Example 2 : A new clip is now added to this model, but at the position 1. In consequence,
     * the first position is not null any more, so the <code>timecodeOffset</code> of this clip
     * model falls to 0
     *
     * @return the timecodeOffset associated with this model in the media model.
     */
    TimeUnit getTimeCodeOffset();

    VideoInfo getVideoInfo();

}
