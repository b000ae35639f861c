/*
 * Builds GridBagConstraints for one grid cell through chained calls: a constructor fixes the cell
 * position, fill and anchor, and each setter changes one group of fields and returns the same
 * object, so new GBC(0, 1).inset(5, 2).weight(1, 0) can be passed straight to add.
 */
package asu.winrdbi;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GBC extends GridBagConstraints {

   public GBC(int x, int y) {
        this(x, y, BOTH, WEST);
    }

    public GBC(int x, int y, int fill) {
        this(x, y, fill, WEST);
    }

    public GBC(int x, int y, int fill, int anchor) {
        this.anchor = anchor;
        this.fill = fill;
        gridheight = 1;
        gridwidth = 1;
        gridx = x;
        gridy = y;
        ipadx = 0;
        ipady = 0;
        weightx = 0.0D;
        weighty = 0.0D;
    }

    public GBC inset(int top, int left, int bottom, int right) {
        
        insets = new Insets(top, left, bottom, right);
        return this;
    }

    /**
     * Horizontal space goes to left and right, vertical to top and bottom, so inset(4, 2) gives
     * Insets(2, 4, 2, 4).
     */
    public GBC inset(int horizontal, int vertical) {
        insets = new Insets(vertical, horizontal, vertical, horizontal);
        return this;
    }

    public GBC pad(int x, int y) {
        ipadx = x;
        ipady = y;
        return this;
    }

    public GBC size(int x, int y) {
        gridwidth = x;
        gridheight = y;
        return this;
    }

    public GBC weight(double x, double y) {
        weightx = x;
        weighty = y;
        return this;
    }

    public GBC gridwidth(int x) {
        gridwidth = x;
        return this;
    }
}
