package net.lorrerel.GUI.preview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * <p>
 * Renderer that shows the image with the item name displayed on
 * the bottom part of the component.
 * </p>
 * <p>
 * The same component is reused and returned for every cell.
 * </p>
 */
public class DefaultPreviewCellRenderer extends DefaultPreviewComponent implements PreviewCellRenderer {
	
	/**
	 * Null means the image area takes the preview's background on each call.
	 */
	private Color imagePanelBackground = null;
	
	protected JLabel imageLabel;
	
	/** Creates a new instance of DefaultPreviewCellRenderer */
	public DefaultPreviewCellRenderer() {
		initComponent();
		this.imagePanelBackground = UIManager.getColor("DefaultPreviewCellRenderer.imagePanelBackground");
	}
	
	public Component getPreviewCellRendererComponent(JPreview preview, Object value, int index, boolean isSelected, boolean hasFocus) {
		// Only selected cells fill their background. Unselected cells are transparent, so the
		// preview shows through.
		setOpaque(isSelected);
		
		if (isSelected) {
			setBackground(preview.getSelectionBackground());
			setForeground(preview.getSelectionForeground());
			nameLabel.setForeground(preview.getSelectionForeground());
		} else {
			setForeground(preview.getForeground());
			nameLabel.setForeground(preview.getForeground());
		}
		
		//If the background of the images is not set then take it from
		//the preview. Otherwise set it from preview cell renderer
		if (this.imagePanelBackground == null) {
			imageLabel.setBackground(preview.getBackground());
		} else {
			imageLabel.setBackground(this.imagePanelBackground);
		}
		
		nameLabel.setFont(preview.getFont());
		
		// The focus border is looked up from UIManager on every call.
		nameLabel.setBorder(hasFocus ? UIManager.getBorder("Preview.focusCellHighlightBorder") : noFocusBorder);
		
		// The default name is value.toString(), so a null value fails here unless getName is
		// overridden.
		nameLabel.setText(getName(preview, value, index, isSelected, hasFocus));
		
		nameLabel.setIcon(getNameLabelIcon(preview, value, index, isSelected, hasFocus));
		
		setToolTipText(getToolTipText(preview, value, index, isSelected, hasFocus));
		
		imageLabel.setIcon(getPreviewIcon(preview, value, index, isSelected, hasFocus));
		return this;
	}
	
	protected String getName(JPreview preview, Object value, int index, boolean isSelected, boolean hasFocus) {
		// Expects a non-null value. Subclasses override this to supply a different label text.
		return value.toString();
	}
	
	/**
	 * Hook for subclasses. The default is no icon beside the name.
	 */
	protected Icon getNameLabelIcon(JPreview preview, Object value, int index, boolean isSelected, boolean hasFocus) {
		return null;
	}
	
	/**
	 * Hook for subclasses. The default is no tooltip.
	 */
	protected String getToolTipText(JPreview preview, Object value, int index, boolean isSelected, boolean hasFocus) {
		return null;
	}
	
	/**
	 * Hook for subclasses. The default leaves the image area empty.
	 */
	protected Icon getPreviewIcon(JPreview preview, Object value, int index, boolean isSelected, boolean hasFocus) {
		return null;
	}
	
	/** Overridden as a no-op. */
	public void revalidate() {/*empty*/}
	
	/** Overridden as a no-op. */
	public void repaint(long tm, int x, int y, int width, int height) {/*empty*/}
	
	/** Overridden as a no-op. */
	public void repaint(Rectangle r) {/*empty*/}
	
	/** Overridden as a no-op. */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {/*empty*/}
	
	/** Overridden as a no-op. */
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {/*empty*/}
	
	/**
	 * Uses viewerPanel, which the superclass constructor has already created.
	 */
	private void initComponent() {
		//Image panel
		this.imageLabel = new JLabel();
		this.imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.imageLabel.setBorder(UIManager.getBorder("DefaultPreviewCellRenderer.imagePanelBorder"));
		this.imageLabel.setOpaque(true);
		this.viewerPanel.add(this.imageLabel);
	}
	
	/**
	 * Marks a renderer installed by the look and feel, so it can be told apart from one set by the
	 * application.
	 */
	public static class UIResource extends DefaultPreviewCellRenderer implements javax.swing.plaf.UIResource { }
}
