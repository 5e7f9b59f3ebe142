/*
 * Fallback frame grabber that captures what the player's visual component currently shows. It
 * hides the component's visible children, paints the component into an ARGB image of its current
 * size, and shows those children again. The image goes into a JMF Buffer built with the video's
 * frame rate. Player and video info must be non-null and are fixed at construction.
 */
package com.dratetro.player.ui.media;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.media.Buffer;
import javax.media.Player;
import javax.media.util.ImageToBuffer;

import net.lorrerel.GUI.media.ExtendedFrameGrabbingControl;
import net.lorrerel.GUI.media.VideoInfo;

public class SimpleGrabbingControl implements ExtendedFrameGrabbingControl {

    private static final Logger LOG = Logger.getLogger(SimpleGrabbingControl.class.getName());

    private final Player player;
    private final VideoInfo videoInfo;

    public SimpleGrabbingControl(Player player, VideoInfo videoInfo) {
        if (player == null) {
            throw new NullPointerException("player");
        }
        if (videoInfo == null) {
            throw new NullPointerException("videoInfo");
        }
        this.player = player;
        this.videoInfo = videoInfo;
    }

    @Override
    public Buffer grabFrame() {
        // The component must have a non-zero size, since BufferedImage throws
        // IllegalArgumentException for zero width or height.
        Component comp = player.getVisualComponent();
        Dimension size = comp.getSize();
        BufferedImage image = new BufferedImage(size.width, size.height,
                                                BufferedImage.TYPE_INT_ARGB);
        // Only children that were visible are hidden and later re-shown, so children hidden before
        // stay hidden.
        List<Component> hidenChildren = hideChildren(comp);
        Graphics2D g = image.createGraphics();
        comp.paint(g);
        g.dispose();
        revertChildrenState(hidenChildren);
        return ImageToBuffer.createBuffer(image, videoInfo.getFrameRate());
    }

    @Override
    public Buffer grabFrame(int frame) {
        // TODO: support it
        LOG.warning("using grabFrame(" + frame + ") on SimpleGrabbingControl!");
        // Returns the currently displayed image whatever frame number is asked for.
        return grabFrame();
    }

    @Override
    public Component getControlComponent() {
        // Offers no UI component of its own.
        return null;
    }

    private void revertChildrenState(List<Component> list) {
        for (Component comp : list) {
            comp.setVisible(true);
        }
    }

    /**
     * Only direct children are handled. A non-container gives an empty immutable list, so nothing
     * is restored later.
     */
    private List<Component> hideChildren(Component parent) {
        if (parent instanceof Container) {
            List<Component> result = new ArrayList<Component>();
            for (Component comp : ((Container) parent).getComponents()) {
                if (comp.isVisible()) {
                    comp.setVisible(false);
                    result.add(comp);
                }
            }
            return result;
        } else {
            return Collections.emptyList();
        }
    }
}
