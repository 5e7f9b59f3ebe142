/*
 * Builds the admin settings tree for the workgroup: the constructor runs init, which hangs a
 * series of property groups off the inherited root group and fills each with setting items that
 * carry a key, a localized label, an optional value enumeration, a default and optional links to
 * other items. Items only hold references to their enumerations at build time; the enumerations
 * whose choices depend on the server or project are filled later, per item, by prepareItem.
 * Several items are wired together, so NAT and SOT patching items, the dynamic relink switch and
 * the audio target format item steer other entries through setDependingPropertyItem and
 * setRequiredPropertyItem. The video format key is shared by the format item and the checkup key.
 */
package com.dratetro.workgroup.gui.admin.settings;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.settings.AbstractSettingsPropertyModel;
import net.lorrerel.GUI.admin.settings.PropertyGroup;
import net.lorrerel.GUI.admin.settings.PropertyValue;
import net.lorrerel.GUI.admin.settings.SettingsPropertyItem;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ServerNode;

/**
 * Settings model whose whole item tree is fixed at construction; callers must run prepareItem on
 * an item before its server-backed choices are usable.
 */
public class SettingsPropertyModel extends AbstractSettingsPropertyModel {

	/**
	 * Used both as the key of the video format item and as the checkup key, so the two always name
	 * the same setting.
	 */
	private static final String VIDEO_FORMAT_SETTINGS_KEY = "com.dratetro.workgroup.settings.Format";

	/**
	 * The superclass constructor has to finish first, because init reads the root group from it
	 * through getRootGroup.
	 */
	public SettingsPropertyModel() {
		super();

		init();
	}

	/**
	 * Each group is created with rootGroup as its parent and is also added to rootGroup, and items
	 * are added to a group after their default and constraints are set. The single item variable
	 * is reused for most entries; items that later entries refer to (NAT and SOT patching, dynamic
	 * relink, audio target format, ICPS user) are kept in their own variables so the links can be
	 * made.
	 */
	private void init() {
		PropertyGroup rootGroup = getRootGroup();
		PropertyGroup formatGroup = new PropertyGroup(
				AdminLocalization.getInstance().getString("com.dratetro.workgroup.Property.System.Format"), rootGroup);
		rootGroup.add(formatGroup);

		SettingsPropertyItem<?> item = SettingsPropertyItem.createString(VIDEO_FORMAT_SETTINGS_KEY,
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.videoFormat"),
				SettingsUtilities.FORMAT_ENUM);
		// The default is resolved against FORMAT_ENUM from the ANY_FORMAT_VALUES constant instead
		// of being built as a bare PropertyValue, so it is expressed through the same enumeration
		// the item offers.
		item.setDefaultValue(item.resolveValue(SettingsUtilities.FORMAT_ENUM, SettingsUtilities.ANY_FORMAT_VALUES));
		formatGroup.add(item);

		// Audio with video Voice-Over properties
		// Audio sub-group
		PropertyGroup audioPatchingGroup = new PropertyGroup(
				AdminLocalization
						.getInstance()
						.getString(
								"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.audioPatching"),
				rootGroup);
		rootGroup.add(audioPatchingGroup);

		// First item : Audio patching for Natural sound (NAT)
		SettingsPropertyItem<String> propertyItemAudioPatchingNAT = SettingsPropertyItem.createString(
				"com.dratetro.workgroup.settings.AudioPatching.NAT",
				AdminLocalization
						.getInstance()
						.getString(
								"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.audioPatching.NAT"),
				SettingsUtilities.AUDIO_PATCHING_ENUM);
		// NAT patching defaults to Mono, so with default settings the second NAT track items,
		// which are tied to the Stereo value, do not have their condition met.
		propertyItemAudioPatchingNAT.setDefaultValue(propertyItemAudioPatchingNAT.resolveValue(
				SettingsUtilities.AUDIO_PATCHING_ENUM, "Mono"));
		audioPatchingGroup.add(propertyItemAudioPatchingNAT);

		// Second item : Audio patching for Sound On Tape (SOT)
		SettingsPropertyItem<String> propertyItemAudioPatchingSOT = SettingsPropertyItem.createString(
				"com.dratetro.workgroup.settings.AudioPatching.SOT",
				AdminLocalization
						.getInstance()
						.getString(
								"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.audioPatching.SOT"),
				SettingsUtilities.AUDIO_PATCHING_ENUM);
		// SOT patching also defaults to Mono, which in the same way leaves the second SOT track
		// items unmet by default.
		propertyItemAudioPatchingSOT.setDefaultValue(propertyItemAudioPatchingSOT.resolveValue(
				SettingsUtilities.AUDIO_PATCHING_ENUM, "Mono"));
		audioPatchingGroup.add(propertyItemAudioPatchingSOT);

		// Audio tracks labels
		PropertyGroup audioTrackLabelsGroup = new PropertyGroup(
				AdminLocalization
						.getInstance()
						.getString(
								"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.audioTrackLabels"),
				rootGroup);
		rootGroup.add(audioTrackLabelsGroup);

		// First item : audio track label for Natural sound (NAT)
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.AudioTrackLabel.NATLabel",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.naturalSoundLabel"));

		// Labels are free text with no enumeration; the default "NAT" is three characters, well
		// inside the 12-character limit set next.
		item.setDefaultValue(new PropertyValue("NAT"));
		item.setMaxValueLength(12);
		audioTrackLabelsGroup.add(item);

		// Second item : audio track label for Sound On Tape (SOT)
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.AudioTrackLabel.SOTLabel",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.soundOnTapeLabel"));
		// Same 12-character limit as the NAT label; default "SOT".
		item.setDefaultValue(new PropertyValue("SOT"));
		item.setMaxValueLength(12);
		audioTrackLabelsGroup.add(item);

		// Third item : audio track label for Voice Over (VO)
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.AudioTrackLabel.VOLabel",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.voiceOverLabel"));
		// Same 12-character limit; default "VO".
		item.setDefaultValue(new PropertyValue("VO"));
		item.setMaxValueLength(12);
		audioTrackLabelsGroup.add(item);

		// Source-track Settings

		// Proxy audio tracks sub-group
		PropertyGroup sourceAudioTrackGroup = new PropertyGroup(
				AdminLocalization
						.getInstance()
						.getString(
								"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.audioSourcePatching"),
				rootGroup);
		rootGroup.add(sourceAudioTrackGroup);

		// First item : Proxy audio track for Natural sound (NAT)
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.VoiceOver.SourceAudioTrack.NATTrack",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.naturalSoundTrack"),
				SettingsUtilities.SOURCE_TRACK_ENUM);

		// Default source tracks are A1 for NAT, A2 for SOT, A3 for VO, with A4 and A5 for the
		// optional second NAT and SOT channels.
		item.setDefaultValue(item.resolveValue(SettingsUtilities.SOURCE_TRACK_ENUM, "A1"));
		sourceAudioTrackGroup.add(item);

		// Second item (optional) : 2nd Proxy audio track for Natural sound (NAT)
		// (dependency on NAT channel count)
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.VoiceOver.SourceAudioTrack.NATTrack2",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.naturalSoundTrack2"),
				SettingsUtilities.SOURCE_TRACK_ENUM);
		// Default A4 is resolved even though the item only matters when its dependency holds.
		item.setDefaultValue(item.resolveValue(SettingsUtilities.SOURCE_TRACK_ENUM, "A4"));
		// Ties this item to the NAT patching item and its Stereo value, resolved through
		// AUDIO_PATCHING_ENUM so it compares as the same enumeration entry the patching item
		// holds.
		item.setDependingPropertyItem(propertyItemAudioPatchingNAT,
				propertyItemAudioPatchingNAT.resolveValue(SettingsUtilities.AUDIO_PATCHING_ENUM, "Stereo"));
		sourceAudioTrackGroup.add(item);

		// Third item : Proxy audio track for Sound On Tape (SOT)
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.VoiceOver.SourceAudioTrack.SOTTrack",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.soundOnTapeTrack"),
				SettingsUtilities.SOURCE_TRACK_ENUM);
		item.setDefaultValue(item.resolveValue(SettingsUtilities.SOURCE_TRACK_ENUM, "A2"));
		sourceAudioTrackGroup.add(item);

		// Fourth item (optional) : 2nd Proxy audio track for Sound On Tape (SOT) (dependency on SOT channel count)
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.VoiceOver.SourceAudioTrack.SOTTrack2",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.soundOnTapeTrack2"),
				SettingsUtilities.SOURCE_TRACK_ENUM);
		item.setDefaultValue(item.resolveValue(SettingsUtilities.SOURCE_TRACK_ENUM, "A5"));
		// Same pattern as the second NAT track, but tied to the SOT patching item being Stereo.
		item.setDependingPropertyItem(propertyItemAudioPatchingSOT,
				propertyItemAudioPatchingSOT.resolveValue(SettingsUtilities.AUDIO_PATCHING_ENUM, "Stereo"));
		sourceAudioTrackGroup.add(item);

		// Fifth item : Proxy audio track for Voice Over (VO)
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.VoiceOver.SourceAudioTrack.VOTrack",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.voiceOverTrack"),
				SettingsUtilities.SOURCE_TRACK_ENUM);
		item.setDefaultValue(item.resolveValue(SettingsUtilities.SOURCE_TRACK_ENUM, "A3"));
		sourceAudioTrackGroup.add(item);

		// Sequence-track settings
		// HiRes audio sequence tracks sub-group
		PropertyGroup sequenceAudioTrackGroup = new PropertyGroup(
				AdminLocalization
						.getInstance()
						.getString(
								"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.audioStoryline"),
				rootGroup);
		rootGroup.add(sequenceAudioTrackGroup);

		// First item : Original audio track containing Natural sound (NAT)
		item = SettingsPropertyItem.createString(
				"com.dratetro.workgroup.settings.VoiceOver.SequenceAudioTrack.NATTrack",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.naturalSoundTrack"),
				SettingsUtilities.SEQUENCE_TRACK_ENUM);
		// The sequence tracks mirror the source tracks: A1 NAT, A2 SOT, A3 VO, A4 and A5 for the
		// optional second channels.
		item.setDefaultValue(item.resolveValue(SettingsUtilities.SEQUENCE_TRACK_ENUM, "A1"));
		sequenceAudioTrackGroup.add(item);

		// Second item (optional) : Original audio track containing 2nd channel of Natural sound (NAT) (dependency on NAT
		// channel count // Optional if NAT = Mono)
		item = SettingsPropertyItem.createString(
				"com.dratetro.workgroup.settings.VoiceOver.SequenceAudioTrack.NATTrack2",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.naturalSoundTrack2"),
				SettingsUtilities.SEQUENCE_TRACK_ENUM);
		// The default here is resolved through SOURCE_TRACK_ENUM while the item's own enumeration
		// is SEQUENCE_TRACK_ENUM; a change to either enumeration can therefore affect this
		// default.
		item.setDefaultValue(item.resolveValue(SettingsUtilities.SOURCE_TRACK_ENUM, "A4"));
		// Tied to NAT patching being Stereo, like the matching source-track item.
		item.setDependingPropertyItem(propertyItemAudioPatchingNAT,
				propertyItemAudioPatchingNAT.resolveValue(SettingsUtilities.AUDIO_PATCHING_ENUM, "Stereo"));
		sequenceAudioTrackGroup.add(item);

		// Third item : Original audio track containing Sound On Tape (SOT)
		item = SettingsPropertyItem.createString(
				"com.dratetro.workgroup.settings.VoiceOver.SequenceAudioTrack.SOTTrack",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.soundOnTapeTrack"),
				SettingsUtilities.SEQUENCE_TRACK_ENUM);
		item.setDefaultValue(item.resolveValue(SettingsUtilities.SEQUENCE_TRACK_ENUM, "A2"));
		sequenceAudioTrackGroup.add(item);

		// Fourth item (optional) : Original audio track containing 2nd channel of Sound On Tape (SOT) (dependency on SOT
		// channel count) // Optional if SOT = Mono
		item = SettingsPropertyItem.createString(
				"com.dratetro.workgroup.settings.VoiceOver.SequenceAudioTrack.SOTTrack2",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.soundOnTapeTrack2"),
				SettingsUtilities.SEQUENCE_TRACK_ENUM);
		// As with the second NAT sequence track, the default comes from SOURCE_TRACK_ENUM rather
		// than the item's SEQUENCE_TRACK_ENUM.
		item.setDefaultValue(item.resolveValue(SettingsUtilities.SOURCE_TRACK_ENUM, "A5"));
		// Tied to SOT patching being Stereo.
		item.setDependingPropertyItem(propertyItemAudioPatchingSOT, propertyItemAudioPatchingSOT.resolveValue(
				SettingsUtilities.AUDIO_PATCHING_ENUM, "Stereo"));
		sequenceAudioTrackGroup.add(item);

		// Fifth item : Original audio track to contain Voice Over (VO)
		item = SettingsPropertyItem.createString(
				"com.dratetro.workgroup.settings.VoiceOver.SequenceAudioTrack.VOTrack",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.voiceOverTrack"),
				SettingsUtilities.SEQUENCE_TRACK_ENUM);
		item.setDefaultValue(item.resolveValue(SettingsUtilities.SEQUENCE_TRACK_ENUM, "A3"));
		sequenceAudioTrackGroup.add(item);

		// Voice Over General settings
		PropertyGroup voiceOverGeneralTrackGroup = new PropertyGroup(
				AdminLocalization
						.getInstance()
						.getString(
								"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.audioGeneralSettings"),
				rootGroup);
		rootGroup.add(voiceOverGeneralTrackGroup);

		// 1st item : Voice Over target workspace
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.VoiceOver.TargetWorkspace",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.voiceOverTargetWorkspace"),
				new WorkspaceValueEnumeration());
		// No default is set; the choices come from a fresh WorkspaceValueEnumeration that
		// prepareItem fills from the server and the project of the node being edited.
		voiceOverGeneralTrackGroup.add(item);

		// 2nd item : sampling rate of the audio records
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.VoiceOver.AudioRate",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.audioSampleRate"),
				SettingsUtilities.AUDIO_RATE_ENUM);
		// Default 48kHz, and setEditable(false) next keeps the rate fixed in the editor.
		item.setDefaultValue(item.resolveValue(SettingsUtilities.AUDIO_RATE_ENUM, "48kHz"));
		item.setEditable(false);
		voiceOverGeneralTrackGroup.add(item);

		// 3rd item : sampling size of the audio records
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.VoiceOver.SampleBitDepth",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.sampleBitDepth"),
				SettingsUtilities.SAMPLE_BIT_DEPTH);
		// Default bit depth of 16 is resolved from SAMPLE_BIT_DEPTH, the same enumeration later
		// reused for the target resolution bit depth.
		item.setDefaultValue(item.resolveValue(SettingsUtilities.SAMPLE_BIT_DEPTH, "16"));
		voiceOverGeneralTrackGroup.add(item);

		// 4th item : default ducking (dB)
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.VoiceOver.DefaultDucking", AdminLocalization
				.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.ducking"));
		// A free string with no enumeration or length limit set here; the default is the text
		// "-12".
		item.setDefaultValue(new PropertyValue("-12"));
		voiceOverGeneralTrackGroup.add(item);

		// 5th item : audio file format for storing the voice-over audio
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.VoiceOver.AudioFileFormat",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.audioFileFormat"),
				SettingsUtilities.AUDIO_FILE_FORMAT_ENUM);
		// Not editable, so the PCM default resolved next is the value this item shows.
		item.setEditable(false);
		item.setDefaultValue(item.resolveValue(SettingsUtilities.AUDIO_FILE_FORMAT_ENUM, "PCM"));
		voiceOverGeneralTrackGroup.add(item);

		// Dynamic Relink
		PropertyGroup dynamicRelinkGroup = new PropertyGroup(
				AdminLocalization
						.getInstance()
						.getString(
								"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.dynamicRelink"),
				rootGroup);
		rootGroup.add(dynamicRelinkGroup);

		// Enabled dynamic relink
		SettingsPropertyItem<String> dynamicRelinkItem = SettingsPropertyItem
				.createString(
						"com.dratetro.workgroup.settings.DynamicRelink.enabled",
						AdminLocalization
								.getInstance()
								.getString(
										"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.dynamicRelinkEnabled"),
						SettingsUtilities.BOOLEAN_ENUM);
		// The item is added before its default and flags are set; this works because the group
		// holds this same object, so later setters still apply.
		dynamicRelinkGroup.add(dynamicRelinkItem);
		// Dynamic relink defaults to "false", so items that require it to be "true" start out with
		// that requirement unmet.
		dynamicRelinkItem.setDefaultValue(dynamicRelinkItem.resolveValue(SettingsUtilities.BOOLEAN_ENUM, "false"));
		// Marked both root-only and not editable; both flags stay set together.
		dynamicRelinkItem.setEditableOnRootOnly(true);
		dynamicRelinkItem.setEditable(false);

		// Parameters for SendToPlayback commands
		PropertyGroup sendToPlaybackGroup = new PropertyGroup(
				AdminLocalization
						.getInstance()
						.getString(
								"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.sendPlayback"),
				rootGroup);
		rootGroup.add(sendToPlaybackGroup);

		// Primary target timeline resolution
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.SendToPlayback.TargetResolutionDefault",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.targetResolutionPrim"),
				SettingsUtilities.createResolutionEnum());
		// The resolution enumeration comes from a factory call rather than a shared constant, and
		// prepareItem loads its entries from the project.
		sendToPlaybackGroup.add(item);
		// Requires dynamic relink to be "true"; the primary resolution passes true as the third
		// argument, while the secondary resolution and story field pass false.
		item.setRequiredPropertyItem(dynamicRelinkItem,
				dynamicRelinkItem.resolveValue(SettingsUtilities.BOOLEAN_ENUM, "true"), true);

		// Secondary target timeline resolution
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.SendToPlayback.TargetResolutionOverride",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.targetResolutionSec"),
				SettingsUtilities.createResolutionEnum());
		// A separate createResolutionEnum call from the primary item, with the same relink
		// requirement but the flag set to false.
		sendToPlaybackGroup.add(item);
		item.setRequiredPropertyItem(dynamicRelinkItem,
				dynamicRelinkItem.resolveValue(SettingsUtilities.BOOLEAN_ENUM, "true"), false);

		// Story field for the secondary target resolution
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.SendToPlayback.StoryOverride",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.secondaryTargetField"));
		// Free-text story field with the same relink requirement and false flag as the secondary
		// resolution.
		sendToPlaybackGroup.add(item);
		item.setRequiredPropertyItem(dynamicRelinkItem,
				dynamicRelinkItem.resolveValue(SettingsUtilities.BOOLEAN_ENUM, "true"), false);

		// Mixdown
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.SendToPlayback.audioMixDownMode",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.audioMixDownMode"),
				SettingsUtilities.AUDIO_MIXDOWN_MODE_ENUM);
		// The default is the first mixdown entry, so that enumeration must hold at least one entry
		// or get(0) throws IndexOutOfBoundsException during construction.
		item.setDefaultValue(SettingsUtilities.AUDIO_MIXDOWN_MODE_ENUM.getItems().get(0));
		sendToPlaybackGroup.add(item);

		// Audio Target Resolution format
		SettingsPropertyItem formatItem = SettingsPropertyItem.createString(
				"com.dratetro.workgroup.settings.SendToPlayback.audioTargetResolution",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.audioTargetResolution"),
				SettingsUtilities.AUDIO_TARGET_RESOLUTION_ENUM);
		// Editable only when there is a real choice: with one entry it is fixed, with two or more
		// the user can pick.
		formatItem.setEditable(SettingsUtilities.AUDIO_TARGET_RESOLUTION_ENUM.getItems().size() > 1);
		// Defaults to the first entry, which is also the value the sample rate and bit depth items
		// below depend on; an empty enumeration would make get(0) throw.
		formatItem.setDefaultValue(SettingsUtilities.AUDIO_TARGET_RESOLUTION_ENUM.getItems().get(0));
		formatItem.setRequiredPropertyItem(dynamicRelinkItem,
				dynamicRelinkItem.resolveValue(SettingsUtilities.BOOLEAN_ENUM, "true"), true);
		// formatItem is kept in its own variable because the next two items depend on it.
		sendToPlaybackGroup.add(formatItem);

		// Audio Target Resolution sample rate
		item = SettingsPropertyItem.createString(
				"com.dratetro.workgroup.settings.SendToPlayback.audioTargetResolutionSampleRate",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.audioTargetResolutionSampleRate"),
				SettingsUtilities.AUDIO_TARGET_RESOLUTION_SAMPLE_RATE);
		// Applies when the format item holds the first format entry, the same value it defaults
		// to, so with default settings this item's dependency holds.
		item.setDependingPropertyItem(formatItem,
				SettingsUtilities.AUDIO_TARGET_RESOLUTION_ENUM.getItems().get(0));
		// Also needs dynamic relink "true", so both conditions bear on this item.
		item.setRequiredPropertyItem(dynamicRelinkItem,
				dynamicRelinkItem.resolveValue(SettingsUtilities.BOOLEAN_ENUM, "true"), true);
		sendToPlaybackGroup.add(item);

		// Audio Target Resolution bit depth
		item = SettingsPropertyItem.createString(
				"com.dratetro.workgroup.settings.SendToPlayback.audioTargetResolutionBitDepth",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.audioTargetResolutionBitDepth"),
				SettingsUtilities.SAMPLE_BIT_DEPTH);
		// Same two conditions as the sample rate item: first format entry and dynamic relink
		// "true".
		item.setDependingPropertyItem(formatItem,
				SettingsUtilities.AUDIO_TARGET_RESOLUTION_ENUM.getItems().get(0));
		item.setRequiredPropertyItem(dynamicRelinkItem,
				dynamicRelinkItem.resolveValue(SettingsUtilities.BOOLEAN_ENUM, "true"), true);
		sendToPlaybackGroup.add(item);

		// Duplicate & Link original sequence to sent STP sequence
		item = SettingsPropertyItem.createString(
				"com.dratetro.workgroup.settings.SendToPlayback.LinkOriginalSeqToSTPSeq", AdminLocalization
						.getInstance()
						.getString(
								"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.LinkOriginalSeqToSTPSeq"),
				SettingsUtilities.BOOLEAN_ENUM);
		// Defaults to "false" and has no dependency on dynamic relink, unlike the other
		// send-to-playback items.
		item.setDefaultValue(item.resolveValue(SettingsUtilities.BOOLEAN_ENUM, "false"));
		sendToPlaybackGroup.add(item);

		// Audio effects
		PropertyGroup audioEffects = new PropertyGroup(
				AdminLocalization
						.getInstance()
						.getString(
								"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.audioDissolve"),
				rootGroup);
		rootGroup.add(audioEffects);

		// 1st item : Audio dissolve duration in frames
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.AudioDissolve.duration",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.durationFrames"));
		// Duration is stored as text, default "2", limited to 12 characters.
		item.setDefaultValue(new PropertyValue("2"));
		item.setMaxValueLength(12);
		audioEffects.add(item);

		// Boolean choice that defaults to "false", resolved through BOOLEAN_ENUM like the other
		// yes/no items.
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.AudioEffects.CenterPannedSOTandVO",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.CenterPannedSOTandVO"),
				SettingsUtilities.BOOLEAN_ENUM);
		item.setDefaultValue(item.resolveValue(SettingsUtilities.BOOLEAN_ENUM, "false"));
		audioEffects.add(item);

		// Auto reservation settings
		PropertyGroup autoReservationGroup = new PropertyGroup(
				AdminLocalization
						.getInstance()
						.getString(
								"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.autoReservation"),
				rootGroup);
		rootGroup.add(autoReservationGroup);

		// 1st item : auto reservation duration (default one day, in seconds)
		item = new SecondToHourPropertyItem("com.dratetro.workgroup.settings.AutoReservation.Duration",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.duration"));
		// SecondToHourPropertyItem takes a SecondToHourValue default built from whole seconds;
		// 86400 seconds is 24 hours.
		item.setDefaultValue(new SecondToHourValue(new Integer(86400)));
		// The duration text may be at most 10 characters.
		item.setMaxValueLength(10);
		autoReservationGroup.add(item);

		// Bin settings
		PropertyGroup binsGroup = new PropertyGroup(AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.bins"),
				rootGroup);
		rootGroup.add(binsGroup);

		// 1st item : check in bins when closing
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.Bins.CheckInWhenClosing",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.checkInBinsClose"),
				SettingsUtilities.CHECK_IN_WHEN_CLOSING_ENUM);
		// The default is resolved from the entry "2" of CHECK_IN_WHEN_CLOSING_ENUM.
		item.setDefaultValue(item.resolveValue(SettingsUtilities.CHECK_IN_WHEN_CLOSING_ENUM, "2"));
		binsGroup.add(item);

		// Interplay Common Playback Service settings
		PropertyGroup interplayCommonPlaybackServiceGroup = new PropertyGroup(
				AdminLocalization
						.getInstance()
						.getString(
								"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.icps"),
				rootGroup);
		rootGroup.add(interplayCommonPlaybackServiceGroup);

		// 1st item : ICPS Hostname
		item = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.ICPS_Name",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.icpsHostName"));
		// Root-only and without a default.
		item.setEditableOnRootOnly(true);
		interplayCommonPlaybackServiceGroup.add(item);

		// 2nd item : ICPS User
		SettingsPropertyItem item_icps_user = SettingsPropertyItem.createString(
				"com.dratetro.workgroup.settings.ICPS_User",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.icpsUser"));
		// The user item is held in its own variable because the password item below is constructed
		// with a reference to it.
		item_icps_user.setEditableOnRootOnly(true);
		interplayCommonPlaybackServiceGroup.add(item_icps_user);

		// 3rd item : ICPS Password
		item = new PasswordPropertyItem("com.dratetro.workgroup.settings.ICPS_Pwd", AdminLocalization.getInstance().getString(
				"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.icpsPassword"), item_icps_user);
		item.setDefaultValue(new PropertyValue(""));
		// Root-only like the other ICPS entries.
		item.setEditableOnRootOnly(true);
		interplayCommonPlaybackServiceGroup.add(item);

		// Separate group holding only the messaging URL item.
		PropertyGroup ics_settingsGroup = new PropertyGroup(
				AdminLocalization
						.getInstance()
						.getString(
								"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.ics_settings"),
				rootGroup);
		rootGroup.add(ics_settingsGroup);

		// Root-only free text with no default or length limit.
		SettingsPropertyItem messagingURL = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.IPMessagingURL",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.IPMessagingURL"));
		messagingURL.setEditableOnRootOnly(true);
		ics_settingsGroup.add(messagingURL);

		// Sphere
		PropertyGroup sphereGroup = new PropertyGroup(
				AdminLocalization
						.getInstance()
						.getString(
								"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.sphere"),
				rootGroup);
		rootGroup.add(sphereGroup);
		// 1st item : Sphere Proxy Bit Rate
		SettingsPropertyItem<String> sphereItem = SettingsPropertyItem.createString(
				"com.dratetro.workgroup.settings.Sphere.ProxyBitRate",
				AdminLocalization.getInstance().getString(
						"com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.sphereProxyBitRate"),
				SettingsUtilities.SPHERE_PROXY_BIT_RATE);
		// Root-only; its choices are loaded in prepareItem from the server node and the project.
		sphereItem.setEditableOnRootOnly(true);
		sphereGroup.add(sphereItem);
	}

	/**
	 * The superclass preparation always runs first; after it, the item's enumeration type picks
	 * which extra loading happens. The three checks are independent ifs, each resolving the
	 * project from the given node only when its enumeration type matches.
	 */
	@Override
	public void prepareItem(SettingsPropertyItem<?> item, ServerNode serverNode, Node node)
			throws CommandFailedException {

		// An InterruptedCommandException from any step is caught and ignored, so the method
		// returns normally and the item keeps whatever the steps before the interruption loaded; a
		// CommandFailedException still propagates to the caller.
		try {
			super.prepareItem(item, serverNode, node);

			// Workspace choices need both the server node and the project, so they are prepared
			// from both.
			if (item.getPropertyValueEnumeration() instanceof WorkspaceValueEnumeration) {
				ProjectNode project = JXDKUtilities.getProjectNode(node);
				((WorkspaceValueEnumeration) item.getPropertyValueEnumeration()).prepareItems(serverNode, project);
			}

			// Resolution choices are loaded from the project alone, which covers both the primary
			// and secondary target resolution items.
			if (item.getPropertyValueEnumeration() instanceof SettingsUtilities.ResolutionValueEnumeration) {
				final ProjectNode PROJECT = JXDKUtilities.getProjectNode(node);
				((SettingsUtilities.ResolutionValueEnumeration) item.getPropertyValueEnumeration()).loadItems(PROJECT);
			}
			// Sphere bit-rate choices need the server node as well as the project.
			if (item.getPropertyValueEnumeration() instanceof SettingsUtilities.SphereProxyValueEnumeration) {
				final ProjectNode PROJECT = JXDKUtilities.getProjectNode(node);
				((SettingsUtilities.SphereProxyValueEnumeration) item.getPropertyValueEnumeration())
						.loadItems(serverNode, PROJECT);
			}

		} catch (InterruptedCommandException ex) {
		}
	}

	/**
	 * Points the checkup at the same key as the video format item created in init.
	 */
	@Override
	public PropertyKey getCheckupPropertyKey() {
		return PropertyKey.get(VIDEO_FORMAT_SETTINGS_KEY);
	}

}
