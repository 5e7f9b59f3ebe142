/*
 * Immutable value identifying a media object by database node, id, modification instant, optional
 * update token, local-copy flag and original offset. The shotlist factory takes the id and instant
 * from the token. The master-clip and sub-clip factories take the node name as id and read the
 * instant from a node property. Those three route through createDefault, which always yields a
 * non-local handle. asLocalOnly derives a local copy, and createOffline builds an unstored handle
 * with a random id. equals and hashCode cover all six fields, so handles differing in any field,
 * including the local flag, are distinct keys.
 */
package com.dratetro.editor.model;

import com.dratetro.workgroup.abplugins.commands.shotlist.UpdateToken;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.common.Instant;
import net.lorrerel.common.ToStringHelper;

/**
 * A media handle identifies a media object.
 * <p/>
 * It holds the properties required to rebuild a valid object, i.e. a MasterClip or Shotlist.
 * <p/>
 * This class is immutable.
 */
public final class MediaHandle {
  /**
   * Null only in handles that come from createOffline, because createDefault rejects a null node;
   * isStored tests exactly this.
   */
  private final DbNode node;
  private final Object id;
  private final Instant modificationDate;
  /**
   * Required for shotlists; master-clip, sub-clip and offline handles carry null here.
   */
  private final UpdateToken token;
  /**
   * True for handles from asLocalOnly and createOffline; createDefault always passes false.
   */
  private final boolean localCopy;
  /**
   * Only createSubClip supplies a caller value; every other factory passes 0, and asLocalOnly
   * carries the existing value over.
   */
  private final long orginalOffset;

  /**
   * Passes Instant.now() as the fallback to getInstant, so the result depends on when the handle
   * is built if the node does not yield a value for that property.
   */
  private static Instant getSmot(Node node) throws CommandFailedException {
    return node.properties().getInstant(PropertyKey.get(PropertyKey.SMOT_DIRECT.getPropertyName(), 16), Instant.now());
  }

  static MediaHandle createShotlist(DbNode node, UpdateToken token) throws CommandFailedException {
    // The token is checked before anything else because both the id and the modification instant
    // are read from it; a null mob id from the token still fails later in the constructor with
    // "id".
    if (token == null) {
      throw new NullPointerException("token");
    }
    // Mime-type checks like this one run only when assertions are enabled; without them a node of
    // any type is accepted.
    assert Filters.acceptMimeTypes(new InterplayMimeType[]{InterplayMimeType.SEQUENCE}).accept(node);
    return createDefault(node, token, token.getMobId(), token.getModificationTime(), 0);
  }

  static MediaHandle createMasterClip(DbNode node) throws CommandFailedException {
    assert Filters.acceptMimeTypes(new InterplayMimeType[]{InterplayMimeType.MASTERCLIP}).accept(node);
    // The node name doubles as the handle id, so two handles for the same node share an id.
    String mobId = node.getName();
    Instant modifyDate = getSmot(node);
    return MediaHandle.createDefault(node, null, mobId, modifyDate, 0);
  }

  static MediaHandle createSubClip(DbNode node, long orginalOffset) throws CommandFailedException {
    assert Filters.acceptMimeTypes(new InterplayMimeType[]{InterplayMimeType.SUBCLIP}).accept(node);
    String mobId = node.getName();
    Instant modifyDate = getSmot(node);
    return MediaHandle.createDefault(node, null, mobId, modifyDate, orginalOffset);
  }

  static MediaHandle createDefault(DbNode node, UpdateToken token, Object id, Instant modificationDate,
                                   long orginalOffset) {
    // Only node and date are checked here; the id check happens in the constructor, which every
    // factory reaches.
    if (node == null) {
      throw new NullPointerException("node");
    }
    if (modificationDate == null) {
      throw new NullPointerException("modificationDate");
    }
    return new MediaHandle(node, token, id, modificationDate, false, orginalOffset);
  }

  static MediaHandle asLocalOnly(MediaHandle handle) {
    if (handle == null) {
      throw new NullPointerException("handle");
    }
    // Idempotent: an already local handle, including every offline one, is returned as the same
    // instance.
    if (handle.isLocalCopy()) {
      return handle;
    }
    return new MediaHandle(handle.getNode(), handle.getUpdateToken(), handle.getId(), handle.getModificationDate(),
        true, handle.getOrginalOffset());
  }

  public static MediaHandle createOffline() {
    // Uses a freshly generated UMID string as the id, so two offline handles never compare equal,
    // and no node, so isStored is false.
    return new MediaHandle(null, null, FrameAnnotation.randomUmid().toString(), Instant.now(), true, 0);
  }

  private MediaHandle(DbNode node, UpdateToken token, Object id, Instant modificationDate,
                      boolean localCopy, long orginalOffset) {
    // Every creation path funnels through here, so id and modificationDate are non-null in every
    // instance.
    if (id == null) {
      throw new NullPointerException("id");
    }
    if (modificationDate == null) {
      throw new NullPointerException("modificationDate");
    }
    this.node = node;
    this.token = token;
    this.id = id;
    this.modificationDate = modificationDate;
    this.localCopy = localCopy;
    this.orginalOffset = orginalOffset;
  }

  long getOrginalOffset() {
    return orginalOffset;
  }

  public boolean isLocalCopy() {
    return localCopy;
  }

  UpdateToken getUpdateToken() {
    return token;
  }

  public Instant getModificationDate() {
    return modificationDate;
  }

  public boolean isStored() {
    return node != null;
  }

  public DbNode getNode() {
    return node;
  }

  public Object getId() {
    return id;
  }

  @Override public String toString() {
    return new ToStringHelper(this).appendProperties(this).toString();
  }

  /**
   * Compares localCopy too, so a handle and its asLocalOnly copy are not equal even though they
   * share node and id.
   */
  @Override public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    MediaHandle that = (MediaHandle) o;

    if (localCopy != that.localCopy) {
      return false;
    }
    if (orginalOffset != that.orginalOffset) {
      return false;
    }
    if (id != null ? !id.equals(that.id) : that.id != null) {
      return false;
    }
    if (modificationDate != null ? !modificationDate.equals(that.modificationDate) : that.modificationDate != null) {
      return false;
    }
    if (node != null ? !node.equals(that.node) : that.node != null) {
      return false;
    }
    if (token != null ? !token.equals(that.token) : that.token != null) {
      return false;
    }

    return true;
  }

  /**
   * Mixes the same six fields as equals with the usual 31 multiplier. The long offset is folded by
   * XOR of its two halves, e.g. 0x100000002 gives 1 ^ 2 = 3.
   */
  @Override public int hashCode() {
    int result = node != null ? node.hashCode() : 0;
    result = 31 * result + (id != null ? id.hashCode() : 0);
    result = 31 * result + (modificationDate != null ? modificationDate.hashCode() : 0);
    result = 31 * result + (token != null ? token.hashCode() : 0);
    result = 31 * result + (localCopy ? 1 : 0);
    result = 31 * result + (int) (orginalOffset ^ (orginalOffset >>> 32));
    return result;
  }

}
