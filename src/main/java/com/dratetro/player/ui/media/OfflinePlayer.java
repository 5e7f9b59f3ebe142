/*
 * JMF player for a video source that has no playable media. It shows an empty transparent panel,
 * has no audio, runs on the system time base and takes its length from the source's span.
 */
package com.dratetro.player.ui.media;

import com.sun.media.BasicPlayer;

import java.awt.Component;

import javax.media.SystemTimeBase;
import javax.media.Time;
import javax.media.TimeBase;
import javax.swing.JPanel;

import net.lorrerel.GUI.media.Span;
import net.lorrerel.GUI.media.VideoSource;

public class OfflinePlayer extends BasicPlayer {

  private final JPanel panel;
  private final SystemTimeBase base = new SystemTimeBase();

  public OfflinePlayer(VideoSource source) {
    panel = new JPanel();
    panel.setOpaque(false);

    Span span = source.getSpan();
    Time duration = toTime(source, span.getDuration());
    setMediaLength(duration.getNanoseconds());
  }

  private Time toTime(VideoSource source, int frames) {
    // Frames divided by the frame rate give seconds, so 250 frames at 25 fps give 10 s, stored as
    // 10,000,000,000 ns.
    return new Time( (double) frames / source.getVideoInfo().getFrameRate());
  }

  public Component getVisualComponent() {
    return panel;
  }

  @Override
  protected synchronized boolean doRealize() {
    return super.doRealize();
  }

  protected boolean audioEnabled() {
    return false;
  }

  protected boolean videoEnabled() {
    // return true if video is enabled
    return true;
  }

  protected TimeBase getMasterTimeBase() {
    return base;
  }

  public void updateStats() {
    realize();
  }

}
