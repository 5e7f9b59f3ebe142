package net.lorrerel.GUI.media;

import javax.media.Buffer;
import javax.media.control.FrameGrabbingControl;

/**
 * Frame grabbing that can also grab a given frame, not only the current one.
 */
public interface ExtendedFrameGrabbingControl extends FrameGrabbingControl {

    /**
     * Grabs the numbered frame rather than the one currently shown.
     */
    Buffer grabFrame(int frame);
}
