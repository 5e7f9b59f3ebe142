/*
 * Exports the annotations of each visited database item to an output stream in the format chosen
 * by the export type. The caller sets the type and the stream before running the command. The
 * visitor then fetches the annotations, sorts them by frame, reads the item's video info, works
 * out a frame offset for subclips and hands everything to the type's Format in an ExportParams.
 * The static helpers for color names and track ids are shared with the Format classes.
 */
package com.dratetro.jxdk;

import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.media.util.UMID;
import com.dratetro.workgroup.util.InterplayUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.annotations.AnnotationColor;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;
import net.lorrerel.JXDK.commands.annotations.GetAnnotationsCommand;
import net.lorrerel.JXDK.commands.refmedia.ClipInfo;
import net.lorrerel.JXDK.commands.refmedia.GetClipInfoCommand;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.common.MapBuilder;

import org.jetbrains.annotations.NonNls;

public class ExportAnnotationsCommand extends AbstractCommand<Void> {
	@NonNls
	private static final Map<AnnotationColor, String> COLOR_MAP = new MapBuilder<AnnotationColor, String>().put(AnnotationColor.BLACK, "Black")
																											.put(AnnotationColor.BLUE, "Blue")
																											.put(AnnotationColor.CYAN, "Cyan")
																											.put(AnnotationColor.GREEN, "Green")
																											.put(AnnotationColor.MAGENTA, "Magenta")
																											.put(AnnotationColor.RED, "Red")
																											.put(AnnotationColor.WHITE, "White")
																											.put(AnnotationColor.YELLOW, "Yellow")
																											.put(AnnotationColor.UNDEFINED, "Undefined").create();

	private IExportType type;
	private OutputStream outStream;

	public OutputStream getOutStream() {
		return outStream;
	}

	public void setOutStream(final OutputStream os) {
		outStream = os;
	}

	public IExportType getType() {
		return type;
	}

	public void setType(final IExportType type) {
		this.type = type;
	}

	/**
	 * Built through CommandFactory; setType and setOutStream must be called before the command
	 * runs, since visitDbItem dereferences both.
	 */
	public static ExportAnnotationsCommand create() {
		final CommandFactory factory = CommandFactory.getInstance();
		return factory.createParam(ExportAnnotationsCommand.class);
	}

	/**
	 * Returns the {@link String} representation for the given {@link AnnotationColor}.
	 * 
	 * @param color the {@link AnnotationColor}
	 * @return the {@link String} representation for the given {@link AnnotationColor}
	 */
	public static String annotationColorToString(final AnnotationColor color) {
		return COLOR_MAP.get(color);
	}

	/**
	 * XMLFormat treats an empty result as no track and then omits the track element.
	 */
	static String getTrackId(final FrameAnnotation annotation) {
		return annotation.getTrack().toString();
	}

	private static boolean isSubClip(final DbNode subTarget) throws CommandFailedException {
		return Filters.acceptMimeTypes(new InterplayMimeType[] { InterplayMimeType.SUBCLIP }).accept(subTarget);
	}

	@Override
	protected AbstractVisitorCommand<Void> internalCommand() {
		return new AbstractVisitorCommand<Void>() {
			@Override
			public void visitDbItem(final DbNode node) throws CommandFailedException, OperationVetoException {
				final GetAnnotationsCommand cmd = GetAnnotationsCommand.create();
				// Only annotation data is written, so thumbnail retrieval is turned off.
				cmd.setRetrieveThumbnails(false);

				final Map<UMID, AnnotationInfo> annotations = cmd.execute(getHandler(), node);

				// With no annotations a user event is fired; unless that call throws, the method
				// goes on and still calls the format with an empty list.
				if (annotations.isEmpty()) {
					final String id = "com.dratetro.jxdk.ExportAnnotationsAction.exportZeroLocators";
					final String[] options = { JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.Options.Yes") };
					final int flags = 3;
					getHandler().fireUserEvent(node, GuiLocalization.getInstance().getString("com.dratetro.jxdk.ExportAnnotationsAction.exportZeroLocators"), id, options, 0, flags);
				}

				final VideoInfo vmd = VideoInfoNodeAttribute.getInstance().get(node);

				try {
					// The map's values are copied into a list so that they can be sorted by frame.
					List<AnnotationInfo> annotationsSorted = new ArrayList<AnnotationInfo>(annotations.values());

					Collections.sort(annotationsSorted, new AnnotationInfoComparator());

					final DbNode subTarget = InterplayUtil.resolveNode(node);
					// For a subclip, with a subclip offset of 1200 and a master offset of 200,
					// offset is 1000 and an annotation at frame 1250 is written as frame 250.
					// Other nodes keep offset 0.
					long offset = 0;
					if (isSubClip(subTarget)) {
						final ClipInfo subInfo = GetClipInfoCommand.create().execute(getHandler(), subTarget);
						final Node masterTarget = AvUtil.findMasterClip(subTarget);
						final ClipInfo masterInfo = GetClipInfoCommand.create().execute(getHandler(), masterTarget);
						offset = subInfo.getOffset() - masterInfo.getOffset();
					}
					// The format writes to the caller's stream; its IO and parser failures are
					// rethrown below as CommandFailedException.
					getType().getFormat().format(getOutStream(), new ExportParams(annotationsSorted, vmd, node, offset));
				} catch (final IOException e) {
					throw new CommandFailedException(e);
				} catch (final ParserConfigurationException e) {
					throw new CommandFailedException(e);
				}
			}
		};
	}

	/**
	 * Orders annotations by ascending frame number; for frames 10 and 25, compare returns -15, so
	 * 10 comes first.
	 */
	private class AnnotationInfoComparator implements Comparator<AnnotationInfo> {

		@Override
		public int compare(final AnnotationInfo o1, final AnnotationInfo o2) {
			return (int) (o1.getAnnotation().getFrameNumber() - o2.getAnnotation().getFrameNumber());
		}
	}
}
