/*
 * Lists the view-preset data nodes of the cached project. They are taken from its "View Presets"
 * application-data area and limited to the preset MIME type plus any caller filter.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.appdata.AbAppDataUtil;
import net.lorrerel.JXDK.appdata.AppDataConstants;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.GetPresetsRequest;
import net.lorrerel.JXDK.connection.requests.GetPresetsResponse;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;

public class AbGetPresetsRequest extends GetPresetsRequest {

  /**
   * This filter is configured once in the static block and shared by all instances.
   */
  private static final MimeTypeNodeFilter PRESET_MIME_TYPE_FILTER = new MimeTypeNodeFilter();

  static {
    PRESET_MIME_TYPE_FILTER.accept(InterplayMimeType.VIEW_PRESET);
  }

  private AbRequestFactory requests;

  public AbGetPresetsRequest(AbRequestFactory requests) {
    this.requests = requests;

  }

  @Override
  public GetPresetsResponse execute() throws CommandFailedException {
    // A node is returned only if it passes both the MIME filter and filter().
    NodeCollection presets = AbAppDataUtil.getDataNodes(
        requests.cached(ProjectNode.class),
        "View Presets",
        Filters.and(PRESET_MIME_TYPE_FILTER, filter()),
        AppDataConstants.PREFETCH_KEYS);

    return new AbGetPresetsResponse(presets);
  }
}
