/*
 * JTable that sizes each column to fit its widest text, measuring the header name and every cell
 * with the table font's metrics.
 */
package asu.winrdbi;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class RDBITable extends JTable {

    RDBITable(TableModel dm) {
        super(dm);
    }

    /**
     * The preferred width is the measured width, the minimum is 0 and the maximum is four times
     * the measured width, so a 54-pixel column can grow to 216.
     */
    public void optimizeColumnWidths() {
        int widthList[] = getColumnWidths();
        for (int cc = 0; cc < widthList.length; cc++) {
            TableColumn tc = getColumn(getColumnName(cc));
            tc.setPreferredWidth(widthList[cc]);
            tc.setMinWidth(0);
            tc.setMaxWidth(4 * widthList[cc]);
        }

    }

    public int[] getColumnWidths() {
        return getColumnWidths(getFont());
    }

    public int[] getColumnWidths(Font font) {
        FontMetrics fm = getFontMetrics(font);
        int nCols = getColumnCount();
        int nRows = getRowCount();
        int widthList[] = new int[nCols];
        int columnMargin = getColumnModel().getColumnMargin();
        for (int cc = 0; cc < nCols; cc++) {
            String name = getColumnName(cc);
            TableColumn tc = getColumn(name);
            TableCellRenderer headerRenderer = tc.getHeaderRenderer();
            if (headerRenderer == null) {
                headerRenderer = getTableHeader().getDefaultRenderer();
            }
            // Header and cell renderers are assumed to be JComponents, as these casts require.
            Insets headerInsets = ((JComponent) headerRenderer).getInsets();
            int columnWidth = fm.stringWidth(name) + headerInsets.left + headerInsets.right;
            for (int rr = 0; rr < nRows; rr++) {
                String value = getValueAt(rr, cc).toString();
                Insets cellInsets = ((JComponent) getCellRenderer(rr, cc)).getInsets();
                int cellWidth = fm.stringWidth(value) + cellInsets.left + cellInsets.right;
                if (cellWidth > columnWidth) {
                    columnWidth = cellWidth;
                }
            }

            // Example: a header of 30 px plus insets 2+2 gives 34, the widest cell of 50 px plus
            // 1+1 gives 52, and a margin of 1 adds 2 for a width of 54.
            widthList[cc] = columnWidth + 2 * columnMargin;
        }

        return widthList;
    }

    /**
     * Uses the font's point size as the row height and adds two extra rows: 10 rows at size 12
     * give 144.
     */
    public int calculateTableHeight() {
        int lineHeight = getFont().getSize();
        return (getRowCount() + 2) * lineHeight;
    }
}
