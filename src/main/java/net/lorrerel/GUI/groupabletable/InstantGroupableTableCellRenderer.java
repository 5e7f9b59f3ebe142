/*
 * Formats date-like cell values as short date and time text in a groupable table. getDate accepts
 * an Instant, a Date or a String in server time, and formats through one buffer, FieldPosition and
 * Date held across calls. The text then goes to the label: as group text on the group's own row,
 * unchanged on leaf rows, and cleared on other rows.
 */
package net.lorrerel.GUI.groupabletable;

import java.awt.Component;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.util.Date;

import javax.swing.JLabel;

import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.common.Instant;

public class InstantGroupableTableCellRenderer extends DefaultGroupableTableCellRenderer {
	
	private DateFormat dateFormat = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT );
	private StringBuffer buffer = new StringBuffer();
	private FieldPosition pos = new FieldPosition( 0 );
	private Date dateBuffer = new Date(0);
	
	@Override
	protected Component getGroupableTableCellRendererComponent ( GroupableTable groupableTable, GroupableTableModelRow rowObject, Object value, boolean isSelected, boolean hasFocus, int row, int column, boolean isExpanded, boolean isLeaf, GroupableTableModelGroup columnGroup ) {
		Component component = 
			super.getGroupableTableCellRendererComponent ( 
				groupableTable, 
				rowObject, 
				value, 
				isSelected, 
				hasFocus, 
				row, 
				column, 
				isExpanded, 
				isLeaf, 
				columnGroup );
		if ( component instanceof JLabel ) {
			final JLabel dateLabel = (JLabel) component;
			String text = getDate( value );
			// This is only true on the row that heads the column group.
			if ( columnGroup == rowObject ) {
				text = getGroupText ( text, columnGroup );
				dateLabel.setText ( text );
			} else {
				if ( isLeaf ) {
					dateLabel.setText ( text );
				} else {
					dateLabel.setText ( null );
				}
			}
		}
		return component;
	}
	
	private String getDate(Object value) {
		Date date = null;
		if ( value instanceof Instant ) {
			date = ((Instant)value).toDate( dateBuffer );
		} else if ( value instanceof Date ) {
			date = (Date) value;
		} else if ( value instanceof String ) {
			date = JXDKUtilities.fromServerTime( "" + value ).toDate( dateBuffer );
		}
		// Resetting the buffer and position makes each call start empty. Any other value type, or
		// null, gives an empty string.
		buffer.setLength( 0 );
		pos.setBeginIndex( 0 );
		pos.setEndIndex( 0 );
		if ( date != null ) {
			dateFormat.format ( date, buffer, pos );
		} 
		return buffer.toString();
	}

}
