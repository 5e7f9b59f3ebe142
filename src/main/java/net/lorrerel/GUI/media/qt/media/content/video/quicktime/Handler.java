package net.lorrerel.GUI.media.qt.media.content.video.quicktime;

import javax.media.Player;

/**
 * The JMF player of QuickTime movies played through QuickTime for Java. JMF looks it up by the
 * content type under the package prefix that QuickTimeInitializer registers only when QuickTime
 * for Java is installed; this build has no QuickTime for Java, so no such player is ever made and
 * the type only tells callers whether a player is one.
 */
public abstract class Handler implements Player {
}
