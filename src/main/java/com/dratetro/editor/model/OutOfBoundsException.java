/*
 * Unchecked exception for a position or range lying outside a clip, plus the static checks that
 * raise it. Checks work on long frame values and convert to TimeCode through the clip's VideoInfo
 * only when throwing. Type.Position comes from constructors taking a single position. Type.Bounds
 * comes from range constructors that also record the enclosing total range. Positions use a
 * half-open interval, while a sub range may end exactly at its parent's end.
 */
package com.dratetro.editor.model;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.wghelpers.timecode.TimeCode;

public class OutOfBoundsException extends IllegalArgumentException {

  public enum Type {
    Position,
    Bounds
  };

  private static final long serialVersionUID = -7113501758638764995L;

  /**
   * A Position exception leaves totalOffset and totalDuration null, and a Bounds exception leaves
   * position null.
   */
  private Type type;
  private TimeCode offset;
  private TimeCode duration;
  private TimeCode position;
  private TimeCode totalOffset;
  private TimeCode totalDuration;
  /**
   * Stored for callers through isEwc; it does not affect the message.
   */
  private boolean ewc;
  /**
   * Set to true only through checkSubClipBounds; the other Bounds paths pass false.
   */
  private boolean subClipOutOfBounds;

  public OutOfBoundsException(TimeCode offset, TimeCode duration, TimeCode position) {
    this(offset, duration, position, false);
  }

  public OutOfBoundsException(TimeCode offset, TimeCode duration, TimeCode position, boolean ewc) {
    // The message computes the end as offset.add(duration), so a null offset throws before any
    // field is set.
    super("Position (" + position +
      ") is out of bounds (" + offset + " - " + offset.add(duration) + ")");
    this.type = Type.Position;
    this.offset = offset;
    this.duration = duration;
    this.position = position;
    this.ewc = ewc;
  }

  public OutOfBoundsException(TimeCode offset, TimeCode duration, TimeCode totalOffset, TimeCode totalDuration) {
    this(offset, duration, totalOffset, totalDuration, false);
  }

  public OutOfBoundsException(TimeCode offset, TimeCode duration, TimeCode totalOffset, TimeCode totalDuration, boolean ewc) {
    this(offset, duration, totalOffset, totalDuration, ewc, false);
  }

  public OutOfBoundsException(TimeCode offset, TimeCode duration, TimeCode totalOffset, TimeCode totalDuration,
                              boolean ewc, boolean subClipOutOfBounds) {
    super("Range (" + offset + " - " + offset.add(duration) +
            ") is not in bounds (" + totalOffset + " - " + totalOffset.add(totalDuration) + ")");
    this.type = Type.Bounds;
    this.offset = offset;
    this.duration = duration;
    this.totalOffset = totalOffset;
    this.totalDuration = totalDuration;
    this.ewc = ewc;
    this.subClipOutOfBounds = subClipOutOfBounds;
  }

  public Type getType() {
    return type;
  }

  public TimeCode getOffset() {
    return offset;
  }

  public TimeCode getDuration() {
    return duration;
  }

  public TimeCode getPosition() {
    return position;
  }

  public TimeCode getTotalOffset() {
    return totalOffset;
  }

  public TimeCode getTotalDuration() {
    return totalDuration;
  }

  public boolean isEwc() {
    return ewc;
  }

  public boolean isSubClipOutOfBounds() {
    return subClipOutOfBounds;
  }

  /**
   * Half-open interval: with offset 100 and duration 50, positions 100 through 149 are in, and 150
   * is out.
   */
  static boolean isInBounds(long offset, long duration, long position) {
    return position >= offset && position < offset + duration;
  }

  /**
   * Overlap test inclusive at both ends: with offset 100 and duration 50, range 150 to 200 counts
   * as in because 150 >= 150, while 0 to 99 is out because 100 > 99.
   */
  static boolean isInBounds(long offset, long duration, long positionStart, long positionFinish) {
    if ((offset <= positionFinish) && (offset + duration >= positionStart)) {
      return true;
    }
    return false;
  }

  /**
   * Same as isInBounds but accepts the end point, so 150 is in for offset 100 and duration 50.
   */
  static boolean isInBoundsInclusiveOut(long offset, long duration, long position) {
    return position >= offset && position <= offset + duration;
  }

  @SuppressWarnings("ConstantConditions")
  static void checkBounds(Clip clip, long position) throws OutOfBoundsException {
    if (!isInBounds(clip.getOffset(), clip.getDuration(), position)) {
      VideoInfo info = clip.getVideoInfo();
      throw new OutOfBoundsException(
        toTC(clip.getOffset(), info),
        toTC(clip.getDuration(), info),
        toTC(position, info));
    }
  }

  /**
   * Uses the parent's current duration; the overload below lets a caller supply a different one.
   */
  static void checkBounds(Clip parentClip, long offset, long duration) throws OutOfBoundsException {
    checkBounds(parentClip, parentClip.getDuration(), offset, duration);
  }

  @SuppressWarnings("ConstantConditions")
  static void checkBounds(Clip parentClip, long parentClipDuration, long offset, long duration) throws OutOfBoundsException {
    // Thrown with both ewc and subClipOutOfBounds false, unlike checkSubClipBounds.
    if (isSubClipOutOfBounds(parentClip.getOffset(), parentClipDuration, offset, duration)) {
      VideoInfo info = parentClip.getVideoInfo();
      throw new OutOfBoundsException(
        toTC(offset, info),
        toTC(duration, info),
        toTC(parentClip.getOffset(), info),
        toTC(parentClipDuration, info));
    }
  }

  static void checkSubClipBounds(Clip parentClip, long parentClipDuration, long offset, long duration, boolean ewc)
    throws OutOfBoundsException {
    checkSubClipBounds(parentClip.getVideoInfo(), parentClip.getOffset(), parentClipDuration, offset, duration, ewc);
  }

  @SuppressWarnings("ConstantConditions")
  static void checkSubClipBounds(VideoInfo parentClipVideoInfo, long parentClipOffset, long parentClipDuration, long offset, long duration, boolean ewc)
    throws OutOfBoundsException {
    // Same test as checkBounds, but the exception records the caller's ewc value and sets
    // subClipOutOfBounds.
    if (isSubClipOutOfBounds(parentClipOffset, parentClipDuration, offset, duration)) {
      throw new OutOfBoundsException(
        toTC(offset, parentClipVideoInfo),
        toTC(duration, parentClipVideoInfo),
        toTC(parentClipOffset, parentClipVideoInfo),
        toTC(parentClipDuration, parentClipVideoInfo),
        ewc,
        true);
    }
  }

  /**
   * Same rule as the long overload, using the clip's current offset and duration.
   */
  static boolean isSubClipOutOfBounds(Clip parentClip, long offset, long duration) {
    return !isInBounds(parentClip.getOffset(), parentClip.getDuration(), offset)
      || !isInBoundsInclusiveOut(parentClip.getOffset(), parentClip.getDuration(), offset + duration);
  }

  /**
   * The sub range must start inside the parent's half-open interval and end at or before the
   * parent end. With parent 100/50: offset 120 and duration 30 pass (end 150), duration 31 fails
   * (end 151), and offset 150 fails even with duration 0.
   */
  static boolean isSubClipOutOfBounds(long parentClipOffset, long parentClipDuration, long offset, long duration) {
    return !isInBounds(parentClipOffset, parentClipDuration, offset)
        || !isInBoundsInclusiveOut(parentClipOffset, parentClipDuration, offset + duration);
  }

  private static TimeCode toTC(long position, VideoInfo info) {
    // The long frame value is narrowed to int because toTimeCode is called with an int.
    return info.toTimeCode((int) position);
  }
}
