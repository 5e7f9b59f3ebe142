/*
 * Factory methods that each return a new anonymous DefaultMediaVisitor overriding one or two visit
 * methods. The to... visitors hand back the media itself when the visited type matches. For any
 * other type the result is whatever DefaultMediaVisitor returns.
 */
package com.dratetro.editor.model;

import net.lorrerel.JXDK.DbNode;

/**
 * Contains often used visitors.
 */
public class MediaVisitors {

  private MediaVisitors() {
    throw new AssertionError("Should never be called.");
  }

  public static MediaVisitor<DbNode> getReferencedNode() {
    return new DefaultMediaVisitor<DbNode>() {
      @Override public DbNode visitSubClip(SubClip media) {
        MediaHandle source = media.getMediaHandle();
        // A sub clip without a stored node of its own is resolved by running this same visitor on
        // its parent master clip, yielding that clip's node.
        if (!source.isStored()) {
          return media.getParent().accept(this);
        }
        return source.getNode();
      }

      @Override public DbNode visitMasterClip(MasterClip media) {
        // May be null when the master clip's handle is an offline one.
        return media.getMediaHandle().getNode();
      }
    };
  }

  public static MediaVisitor<PreviewNodeMedia> toPreview() {
    return new DefaultMediaVisitor<PreviewNodeMedia>() {
      @Override public PreviewNodeMedia visitPreviewNodeMedia(PreviewNodeMedia media) {
        return media;
      }
    };
  }

  public static MediaVisitor<Clip> toClip() {
    return new DefaultMediaVisitor<Clip>() {
      @Override public Clip visitClip(Clip media) {
        return media;
      }
    };
  }

  public static MediaVisitor<MasterClip> toMasterClip() {
    return new DefaultMediaVisitor<MasterClip>() {
      @Override public MasterClip visitMasterClip(MasterClip media) {
        return media;
      }
    };
  }

  public static MediaVisitor<SubClip> toSubClip() {
    return new DefaultMediaVisitor<SubClip>() {
      @Override public SubClip visitSubClip(SubClip media) {
        return media;
      }
    };
  }

  public static MediaVisitor<Boolean> isSubClip() {
    return new DefaultMediaVisitor<Boolean>() {
      // Sub clips answer true, and visitMedia supplies false as the fallback.
      @Override public Boolean visitSubClip(SubClip media) {
        return true;
      }

      @Override public Boolean visitMedia(Media media) {
        return false;
      }
    };
  }

  public static MediaVisitor<Shotlist> toShotlist() {
    return new DefaultMediaVisitor<Shotlist>() {
      @Override public Shotlist visitSholist(Shotlist media) {
        return media;
      }
    };
  }
}
