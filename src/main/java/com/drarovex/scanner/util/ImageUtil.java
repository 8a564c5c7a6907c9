/*
 * Writes a mirrored copy of a width x height single-plane image, using only the first width *
 * height bytes of each buffer.
 */
package com.drarovex.scanner.util;

public class ImageUtil {

    /**
     * Mirrors a height x width grey image from src into dst: horizontal flips each row left to
     * right, otherwise the rows are flipped top to bottom.
     */
    public static void nativeImageMirror(byte[] src, byte[] dst, int height, int width, boolean horizontal) {
        for (int row = 0; row < height; row++) {
            int srcRow = row * width;
            if (horizontal) {
                for (int col = 0; col < width; col++) {
                    // Column col takes the pixel at width - 1 - col, so a row 1 2 3 becomes 3 2 1;
                    // writing in place would read pixels that have already been overwritten.
                    dst[srcRow + col] = src[srcRow + width - 1 - col];
                }
            } else {
                System.arraycopy(src, srcRow, dst, (height - 1 - row) * width, width);
            }
        }
    }
}
