/*
 * Renders a NodeGroupableTable into a DOM document for a print template. It paints the table and
 * its header into RGB images and saves the header image and one cropped image per row as temporary
 * JPEG files. It then builds a "table" element with one "th" child and one "row" child per row,
 * holding cell text, colors and sizes. printToXML passes a table-sized buffer to callPrinting,
 * which queues performPrinting through SwingTask.invokeLater. For NodeAttributeTableModel it first
 * sets prefetch columns and registers a listener, so an operation that starts and finishes reruns
 * callPrinting; an OperationState shared by the listener and the queued task decides which path
 * prints.
 */
package net.lorrerel.GUI.groupabletable;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.lorrerel.GUI.events.PrintComponentEvent;
import net.lorrerel.GUI.events.PrintComponentListener;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.print.AbstractPrintableComponent;
import net.lorrerel.GUI.print.FOWriter;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.util.icons.TooltipIcon;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.events.OperationAdapter;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.events.OperationListener;
import net.lorrerel.common.ColorUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.common.ResourceUtilities;
import net.lorrerel.common.job.Job;
import net.lorrerel.platform.PlatformFile;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The <code>GroupableTablePrintDelegate</code> is responsible to print table
 * related informations.
 * 
 * <p>
 * This delegate does its job by taking picture of given shown component within a
 * screen.
 * </p>
 */
public class GroupableTablePrintDelegate extends AbstractPrintableComponent {
	/**
	 * The table being printed; its size, column model, renderers and colors feed every image and
	 * attribute written.
	 */
	private final NodeGroupableTable table;

	GroupableTablePrintDelegate(NodeGroupableTable table) {
		this.table = table;
	}

	private URL getPrintTemplate() {
		return ResourceUtilities.getResourceURL("resources/print/GroupableTable.xslt");
	}

	@Override
	public void printToXML(final Document doc, final PrintComponentListener listener) {
		// Sized from the table's current full width and height; BufferedImage throws
		// IllegalArgumentException if either is zero.
		final BufferedImage tableImageBuffer =
				new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_RGB);
		callPrinting(doc, listener, tableImageBuffer);
	}

	public Component getComponent() {
		return table;
	}

	private void callPrinting(final Document doc, final PrintComponentListener listener,
			final BufferedImage tableImageBuffer) {
		final TableColumnModel columnModel = table.getColumnModel();
		final GroupableTableModel groupableTableModel = table.getGroupableTableModel();
		// Only node attribute models get column prefetching and the listener-driven reprint; every
		// other model takes the else branch.
		if (groupableTableModel.getModel() instanceof NodeAttributeTableModel) {
			final NodeAttributeTableModel attributeTableModel =
					(NodeAttributeTableModel) groupableTableModel.getModel();
			// Shared flag: once an operation starts, the queued task below skips printing and
			// operationFinished reruns callPrinting instead, so the output is built from the table
			// after the operation.
			final OperationState opState = new OperationState();
			final OperationListener operationListener = new OperationAdapter() {
				public void operationStarted(final OperationEvent e) throws OperationVetoException {
					opState.setStarted(true);
				}

				public void operationFinished(final OperationEvent e) throws OperationVetoException {
					try {
						GroupableTablePrintDelegate.this.callPrinting(doc, listener, tableImageBuffer);
					} finally {
						// Removed in finally so this listener triggers at most one reprint even if
						// callPrinting throws; the rerun registers a fresh listener of its own.
						attributeTableModel.removeOperationListener(this); // remove myself
					}
				}
			};
			attributeTableModel.addOperationListener(operationListener);
			// prefetch the columns shown in the table
			final int columns = columnModel.getColumnCount();
			// Holds model indexes, not view indexes: if view column 0 shows model column 3,
			// prefetchColumns[0] is 3.
			final int[] prefetchColumns = new int[columns];
			for (int idx = 0; idx < columns; idx++) {
				final TableColumn column = columnModel.getColumn(idx);
				prefetchColumns[idx] = column.getModelIndex();
			}
			attributeTableModel.setPrefetchColumns(prefetchColumns);
			// addNotify is called before painting so the table is made displayable.
			table.addNotify();
			// This paint fills the buffer before the queued print; performPrinting repaints the
			// same buffer before cropping rows.
			table.paintAll(tableImageBuffer.getGraphics());
			// delegate printing later to do other business (like prefetching of needed data) first 
			SwingTask.invokeLater(new Runnable() {
				public void run() {
					// Prints only when no operation started in the meantime; otherwise the print
					// is left to operationFinished.
					if (!opState.isStarted()) {
						try {
							GroupableTablePrintDelegate.this.performPrinting(doc, listener, tableImageBuffer);
						} finally {
							// Unregistering here stops a later operation from producing a second
							// print.
							attributeTableModel.removeOperationListener(operationListener);
						}
					}
				}
			});
		} else {
			// Without a node attribute model there is no listener or prefetch; printing is simply
			// queued.
			table.addNotify();
			table.paintAll(tableImageBuffer.getGraphics());
			// delegate printing later to do other business first
			SwingTask.invokeLater(new Runnable() {
				public void run() {
					GroupableTablePrintDelegate.this.performPrinting(doc, listener, tableImageBuffer);
				}
			});
		}
	}

	/**
	 * finally perform printing
	 */
	private void performPrinting(final Document doc, final PrintComponentListener listener,
			final BufferedImage imageBuffer) {
		final JTableHeader tableHeader = table.getTableHeader();
		// Sized from the header's current width and height, separately from the table buffer.
		final BufferedImage tableHeaderImageBuffer =
				new BufferedImage(tableHeader.getWidth(), tableHeader.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Stays null on success; the event below carries it so the listener can tell success from
		// failure.
		Exception failure = null;
		try {
			// write model
			final int rowCount = table.getRowCount();
			final Element tableElement = doc.createElement("table");
			// The table element becomes the document's root, so doc must not already have a root
			// element or DOM throws a DOMException.
			doc.appendChild(tableElement);
			// create header
			tableHeader.paint(tableHeaderImageBuffer.getGraphics());
			createHeader(doc, tableElement, tableHeaderImageBuffer);
			// create rows
			table.paintAll(imageBuffer.getGraphics());
			for (int i = 0; i < rowCount; i++) {
				createRow(doc, tableElement, i, imageBuffer);
			}
		} catch (Exception ex) {
			// On failure the listener is told once, with the exception, in the finally block.
			failure = ex;
			Log.writeError("Cannot create Picture of component for printing! Reason: " + ex.getMessage());
		} finally {
			tableHeaderImageBuffer.getGraphics().dispose();
			imageBuffer.getGraphics().dispose();
			// The print template URL travels with the document in the event.
			listener.printingEnded(new PrintComponentEvent(table, doc, getPrintTemplate(), failure));
		}
	}

	/**
	 * writes the header row together with a picture of the table header
	 */
	private void createHeader(Document doc, Element tableElement, BufferedImage sourceImage) throws Exception {
		final Element rowElement = doc.createElement("th");
		tableElement.appendChild(rowElement);
		// 1st cell contains the header image
		final PlatformFile file = FOWriter.getNextTempPictureFileName();
		// One image holds the whole header, not one per column.
		FOWriter.saveJPEGImage(sourceImage, file);
		TableColumnModel columnModel = table.getColumnModel();
		final int size = columnModel.getColumnCount();
		for (int idx = 0; idx < size; idx++) {
			final Element colElement = doc.createElement("header");
			// Only the first header element carries the image path.
			if (idx == 0) {
				colElement.setAttribute("image", file.getAbsolutePath());
			}
			// Concatenating with "" turns a null header value into the text "null".
			final String value = columnModel.getColumn(idx).getHeaderValue() + "";
			colElement.setAttribute("name", value);
			// Scaled to 65% and rounded, e.g. a 400 px wide header gives "260".
			colElement.setAttribute("width", String.valueOf(Math.round(sourceImage.getWidth() * 0.65)));
			colElement.setAttribute("height", String.valueOf(Math.round(sourceImage.getHeight() * 0.65)));
			colElement.setAttribute("grid-color", ColorUtilities.toHTMLColor(table.getGridColor()));
			colElement.setAttribute("background-color",
					ColorUtilities.toHTMLColor(table.getTableHeader().getBackground()));
			final CDATASection textContent = doc.createCDATASection(value);
			// Each column's header text is added to the th element as CDATA just before its header
			// element, so text and header children alternate.
			rowElement.appendChild(textContent);
			rowElement.appendChild(colElement);
		}
	}

	private void createRow(Document doc, Element tableElement, int row, BufferedImage sourceImage) throws Exception {
		final PlatformFile file = FOWriter.getNextTempPictureFileName();
		final int rowHeight = table.getRowHeight();
		// Assumes every row has the same height: row 2 with rowHeight 16 covers y 32 to 47; a crop
		// past the image bottom throws, which performPrinting catches.
		final BufferedImage imageBuffer = sourceImage.getSubimage(0, row * rowHeight, sourceImage.getWidth(), rowHeight);
		FOWriter.saveJPEGImage(imageBuffer, file);
		imageBuffer.getGraphics().dispose();
		final Element rowElement = doc.createElement("row");
		tableElement.appendChild(rowElement);
		final TableColumnModel columnModel = table.getColumnModel();
		final int size = columnModel.getColumnCount();
		for (int idx = 0; idx < size; idx++) {
			final Element colElement = doc.createElement("column");
			if (idx == 0) {
				colElement.setAttribute("image", file.getAbsolutePath());
			}
			// Unlike the header, width and height are written unrounded, e.g. 400 * 0.65 gives
			// "260.0".
			colElement.setAttribute("width", Double.toString(sourceImage.getWidth() * 0.65));
			colElement.setAttribute("height", Double.toString(rowHeight * 0.65));
			Object value = table.getValueAt(row, idx);
			// technical name of cell's value
			final StringBuffer buffer = new StringBuffer();
			// The renderer component is obtained, unselected and unfocused, only to read its
			// background and foreground colors below.
			Component cellRenderer =
					table.getCellRenderer(row, idx).getTableCellRendererComponent(table, value, false, false, row, idx);
			// Compared by reference, so only an identifier that is the same String instance as
			// this literal matches.
			if (columnModel.getColumn(idx).getIdentifier() == "- Icon -") {
				// icon column: use the node's mime type as value
				final Node node = (Node) table.getValueAt(row, -1);
				Job job = new Job() {
					@Override
					public void run() {
						try {
							buffer.append(MimeTypeAttribute.getInstance().get(node));
						} catch (CommandFailedException ex) {
							Log.write(ex);
						}
					}
				};
				job.start();
				// join waits for the job, so the buffer is complete before it is read; if the
				// command fails the buffer stays empty and the value becomes "".
				job.join();
				// override value for rendering
				value = buffer.toString();
			}
			String valueString = value == null ? "" : value + "";
			if (value instanceof Icon) {
				// icons have no string
				valueString = "";
			} else if (value instanceof TooltipIcon) {
				// image icons have more readable titles
				valueString = ((TooltipIcon) value).getToolTipText();
			}
			colElement.setAttribute("name", valueString);
			colElement.setAttribute("grid-color", ColorUtilities.toHTMLColor(table.getGridColor()));
			colElement.setAttribute("background-color", ColorUtilities.toHTMLColor(cellRenderer.getBackground()));
			// Falls back to black when the renderer has no foreground.
			colElement.setAttribute("color", ColorUtilities.toHTMLColor(cellRenderer.getForeground() != null ? cellRenderer.getForeground() : Color.BLACK));
			colElement.setAttribute("padding-left", "1");
			colElement.setAttribute("padding-top", "0");
			colElement.setAttribute("padding-right", "1");
			colElement.setAttribute("padding-bottom", "0");
			rowElement.appendChild(colElement);
			final CDATASection textContent =
					doc.createCDATASection(valueString + " ");
			colElement.appendChild(textContent);
		}
	}

	/**
	 * does the instance start a new operation or not?
	 */
	private static final class OperationState {
		/**
		 * False until operationStarted fires; the queued print task reads it to decide whether to
		 * print.
		 */
		private boolean started;

		public boolean isStarted() {
			return started;
		}

		public void setStarted(boolean started) {
			this.started = started;
		}
	}
}
