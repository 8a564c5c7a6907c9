/*
 * A mutable holder for one eye's row, column, radius and validity. The copy constructor shifts the
 * position: row 100 with rowOffset -20 gives 80, while radius and valid are kept.
 */
package com.drarovex.scanner.model;

/**
 * One eye's iris position in full-resolution preview pixels.
 */
public class EyePosition {
    public int row;
    public int col;
    public int radius;
    public boolean valid;

    public EyePosition(int row, int col, int radius, boolean valid) {
        this.row = row;
        this.col = col;
        this.radius = radius;
        this.valid = valid;
    }

    public EyePosition(EyePosition eye, int rowOffset, int colOffset) {
        this(eye.row + rowOffset, eye.col + colOffset, eye.radius, eye.valid);
    }

    public boolean isValid() {
        return valid;
    }
}
