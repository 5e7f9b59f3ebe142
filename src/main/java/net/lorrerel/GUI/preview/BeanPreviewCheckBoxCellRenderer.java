/*
 * Adapts BeanCheckBoxRenderer to the JPreview renderer interface. Each call copies foreground,
 * selection colors, font and enabled state from the preview. It picks the focus border or a
 * 1-pixel empty border, passes the value and selection to the base setValue, and returns the base
 * component. paintFocus and paintSelection can switch off the focus border and the selection look.
 */
package net.lorrerel.GUI.preview;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.lorrerel.GUI.renderers.BeanCheckBoxRenderer;
import net.lorrerel.common.BeanPropertyHelper;

/**
 * <p>
 * Renderer that draws a {@link javax.swing.JCheckBox JCheckBox} with a property from bean.
 * </p><p>
 * This class extends {@link net.lorrerel.GUI.renderers.BeanCheckBoxRenderer BeanCheckBoxRenderer} and fits to the
 * {@link JPreview} architecture.
 * </p>
 */
public class BeanPreviewCheckBoxCellRenderer extends BeanCheckBoxRenderer implements PreviewCellRenderer {

	private static final Class[] EMPTY_CLASS_ARRAY = new Class[0];
	/**
	 * Border for cells without focus: 1 empty pixel on each side.
	 */
	private static final Border NO_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    
	/**
	 * Read from UIManager once per instance, so a later change of that default does not reach an
	 * existing renderer.
	 */
	private Border focusBorder = UIManager.getBorder("Preview.focusCellHighlightBorder");
	private boolean paintSelection = true;
	private boolean paintFocus = true;
    
	public BeanPreviewCheckBoxCellRenderer(BeanPropertyHelper nameBean, BeanPropertyHelper stateBean) {
		super(nameBean, stateBean);
		setCheckBoxShouldShowSelection(true);
	}
    
	public Component getPreviewCellRendererComponent(JPreview preview, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		setDefaultForeground(preview.getForeground());
		setSelectionForeground(preview.getSelectionForeground());
		setSelectionBackground(preview.getSelectionBackground());
		setFont(preview.getFont());
		setEnabled(preview.isEnabled());
        
		if (paintFocus && cellHasFocus) {
			setBorder(focusBorder);
		} else {
			setBorder(NO_BORDER);
		}
        
		// With paintSelection false a selected cell is rendered as unselected, for example
		// setValue(value, false).
		setValue(value, paintSelection && isSelected);
		return getComponent();
	}
    
	public boolean isPaintFocus() {
		return this.paintFocus;
	}
    
	public void setPaintFocus(boolean paintFocus) {
		this.paintFocus = paintFocus;
	}
    
	public boolean isPaintSelection() {
		return this.paintSelection;
	}
    
	public void setPaintSelection(boolean paintSelection) {
		this.paintSelection = paintSelection;
	}
}
