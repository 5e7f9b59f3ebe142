package com.dratetro.editor.model;

import com.dratetro.editor.model.permission.AnnotationPermission;

import net.lorrerel.GUI.media.VideoInfo;

public interface Clip extends Media {

    ClipProperties properties();

    HeadFrameAccessor headFrame();

    VideoInfo getVideoInfo();

    /**
     * Returns the offset relative to the first frame of the clip in pixel precision.
     * <p/>
     * examples:
     * <ul>
     * <li>offset of any subclip = 0</li>
     * <li>offset of any master clip is time code offset of the first frame
     * relative to time code base of 0:00:00:00</li>
     * </ul>
     */
    long getOffset();

    /**
     * Returns the duration of the clip in pixel precision.
     */
    long getDuration();

    /**
     * Returns the offset in proxy or pixel precision.
     */
    long getProxyOffset();

    /**
     * Returns the duration in proxy or pixel precision.
     */
    long getProxyDuration();

    /**
     * Updates the proxy offet and duration.
     * <p>
     * Note: If a clip has new proxy offet and duration with respect to its parent then
     * parent-child compatibility is gone, i.e {@code isCompatible(...)} delivers false. Therefore,
     * master clips are always compatible with themself.
     *
     * @param proxyOffset proxy offset in proxy precision - required
     * @param proxyDuration proxy duration in proxy precision - required
     */
    void setProxyLength(long proxyOffset, long proxyDuration);

    /**
     * Offset and duration are in pixel precision, like getOffset and getDuration.
     */
    SubClip createSubClip(long offset, long duration);

    SubClip createSubClip(long offset, long duration, AnnotationPermission permission);

    /**
     * Clips are compatible when frame rate, drop-frame setting and project all match.
     */
    boolean isCompatible(Clip clip);

    ClipCompatibility getCompatibility();

    /**
     * newInstance gives a new clip object; its relation to this one is not defined here.
     */
    Clip newInstance();

    Clip newInstance(NewInstanceParam param);

    AnnotationAccessor annotations();

    DRMAccessor drms();

    GrabFrameService frameService();

}
