package com.dratetro.workgroup.abplugins.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.GetMobMediaCommand;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Counts the media files of the selected clips per media profile (video quality, workspace, audio and
 * file assets), for the details shown before media are moved, copied, archived or restored.
 */
public class MediaDetailEx
{
	private static final String FILE_ASSET = "FileAsset";

	private final List<Node> selectedNodes;
	private final NodeFilter nodeFilter;

	public MediaDetailEx(List<Node> selectedNodes, NodeFilter nodeFilter)
	{
		this.selectedNodes = selectedNodes;
		this.nodeFilter = nodeFilter;
	}

	/**
	 * Fills the item list of each profile with one item per selected clip that the node filter
	 * accepts: the number of its media files that the profile takes and their size in KB.
	 */
	public void filterItems(Map<ProfileKey, ArrayList<MediaDetailsItem>> profiles) throws CommandFailedException, OperationVetoException
	{
		// Each profile gets one item per accepted clip, even one with a count of 0. A file asset
		// item is added only when it holds at least one file. A null filter accepts every clip.
		for (Node node : selectedNodes)
		{
			if (nodeFilter != null && !nodeFilter.accept(node))
				continue;
			// The media are fetched once per clip and reused for every profile.
			List<? extends MediaNode> media = GetMobMediaCommand.create().execute(new ResponseHandler(), node);
			for (Map.Entry<ProfileKey, ArrayList<MediaDetailsItem>> entry : profiles.entrySet())
			{
				ProfileKey profile = entry.getKey();
				MediaDetailsItem item = new MediaDetailsItem(node.getDisplayName());
				MediaDetailsItem fileAssets = new MediaDetailsItem(FILE_ASSET);
				for (MediaNode file : media)
				{
					if (!matchWorkspace(profile, file))
						continue;
					// File assets are checked first, so they never count as audio or video,
					// whatever their track or format.
					if (AvConstants.AB_PROPERTY_MIME_TYPE_ARCHIVED_FILE_ASSET.equalsIgnoreCase(file.getMediaType()))
					{
						if (profile.isFileAssetIncluded())
							fileAssets.add(file);
					}
					else if (isAudio(file) ? profile.isAudioIncluded() : matchVideoQuality(profile, file))
						item.add(file);
				}
				entry.getValue().add(item);
				if (fileAssets.totalFile > 0)
					entry.getValue().add(fileAssets);
			}
		}
	}

	private static boolean isAudio(MediaNode file)
	{
		String track = file.getTrack();
		// Tracks such as "A1" or " a2" count as audio. A null track counts as video.
		return track != null && track.trim().toUpperCase().startsWith("A");
	}

	protected boolean matchVideoQuality(ProfileKey profile, MediaNode file)
	{
		// The format is trimmed and compared without case. A null format never matches.
		return file.getFormat() != null && file.getFormat().trim().equalsIgnoreCase(profile.getVideoQuality());
	}

	/**
	 * Whether the file mob counts for the profile's workspace: a file that already lies in the
	 * workspace of the profile needs no transfer.
	 */
	protected boolean matchWorkspace(ProfileKey profile, Node filemob) throws CommandFailedException
	{
		// Nodes that are not a MediaNode, or that have no share name, always count.
		String share = filemob instanceof MediaNode ? ((MediaNode) filemob).getShareName() : null;
		return share == null || !share.equalsIgnoreCase(profile.getWorkspace());
	}

	/** The files of one clip (or the file assets) that a profile takes. */
	public static class MediaDetailsItem
	{
		private final String displayName;
		public int totalFile;
		/** Size in KB. */
		public long totalMediaSize;

		public MediaDetailsItem(String displayName)
		{
			this.displayName = displayName;
		}

		void add(MediaNode file)
		{
			totalFile++;
			// Each file is rounded down to whole KB before summing. A file of 1500 bytes adds 1,
			// and files under 1024 bytes add 0 but are still counted.
			totalMediaSize += file.getFileSize() / 1024;
		}

		public String getDisplayName()
		{
			return displayName;
		}
	}

	/** A media profile: target video quality, workspace and server, and whether audio and file assets go along. */
	public static class ProfileKey
	{
		private final String videoQuality;
		private final String workspace;
		private final boolean audioIncluded;
		private String destinationServer;
		private boolean fileAssetIncluded;

		public ProfileKey(String videoQuality, String workspace, boolean audioIncluded)
		{
			this.videoQuality = videoQuality;
			this.workspace = workspace;
			this.audioIncluded = audioIncluded;
		}

		public String getVideoQuality()
		{
			return videoQuality;
		}

		public String getWorkspace()
		{
			return workspace;
		}

		public boolean isAudioIncluded()
		{
			return audioIncluded;
		}

		public String getDestinationServer()
		{
			return destinationServer;
		}

		public void setDestinationServer(String destinationServer)
		{
			this.destinationServer = destinationServer;
		}

		public boolean isFileAssetIncluded()
		{
			return fileAssetIncluded;
		}

		public void setFileAssetIncluded(boolean fileAssetIncluded)
		{
			this.fileAssetIncluded = fileAssetIncluded;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof ProfileKey))
				return false;
			ProfileKey other = (ProfileKey) obj;
			// Null strings compare as "null", so two null fields are equal.
			return audioIncluded == other.audioIncluded && fileAssetIncluded == other.fileAssetIncluded
				&& String.valueOf(videoQuality).equals(String.valueOf(other.videoQuality))
				&& String.valueOf(workspace).equals(String.valueOf(other.workspace))
				&& String.valueOf(destinationServer).equals(String.valueOf(other.destinationServer));
		}

		@Override
		public int hashCode()
		{
			// This uses only some of the fields that equals compares, so equal keys still hash
			// equally. Keys that differ only in server or file asset flag share a hash.
			return String.valueOf(videoQuality).hashCode() * 31 + String.valueOf(workspace).hashCode() + (audioIncluded ? 1 : 0);
		}
	}
}
