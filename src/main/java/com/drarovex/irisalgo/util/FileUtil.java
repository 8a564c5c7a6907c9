/*
 * Two file helpers that catch their IOException and log it instead of throwing. Callers therefore
 * cannot tell a failed write from a successful one.
 */
package com.drarovex.irisalgo.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {

    /**
     * Writes the number as text to a device node or file; a failure is only logged.
     */
    public static void writeIntParamToFile(int value, String path) {
        // FileWriter replaces the file's contents, so the node receives only the digits of the
        // value, for example "1".
        try (FileWriter writer = new FileWriter(path)) {
            writer.write(Integer.toString(value));
        } catch (IOException e) {
            Log.e("iris_device", "writeIntParamToFile " + path + " failed: " + e.getMessage());
        }
    }

    /**
     * Saves an 8-bit grey image as a BMP named name + ".bmp" in dir, which is made if absent.
     */
    public static void saveMonoBMPImage(String dir, byte[] data, int height, int width, String name) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e("iris_info_v", "saveMonoBMPImage cannot make " + dir);
            return;
        }
        // Each row is padded up to a multiple of 4 bytes. Width 641 gives 644, and width 640 stays
        // 640.
        int rowSize = (width + 3) & ~3;
        int paletteSize = 256 * 4;
        // The pixel data starts after a 14-byte file header, a 40-byte info header and 256
        // four-byte palette entries: 14 + 40 + 1024 = 1078.
        int offset = 14 + 40 + paletteSize;
        int fileSize = offset + rowSize * height;
        byte[] bmp = new byte[fileSize];
        bmp[0] = 'B';
        bmp[1] = 'M';
        putInt(bmp, 2, fileSize);
        putInt(bmp, 10, offset);
        putInt(bmp, 14, 40);
        putInt(bmp, 18, width);
        // A positive height means the rows run bottom-up, which the copy loop below matches.
        putInt(bmp, 22, height);
        // Offset 26 holds one plane and offset 28 holds 8 bits per pixel. Offsets left at zero
        // mean no compression.
        bmp[26] = 1;
        bmp[28] = 8;
        putInt(bmp, 34, rowSize * height);
        // All 256 palette entries are declared as used.
        putInt(bmp, 46, 256);
        for (int i = 0; i < 256; i++) {
            int p = 54 + i * 4;
            // Entry i is the grey (i, i, i) with a reserved byte of 0, so each pixel byte shows as
            // the grey of the same value.
            bmp[p] = bmp[p + 1] = bmp[p + 2] = (byte) i;
        }
        // BMP rows are stored bottom-up.
        for (int row = 0; row < height; row++) {
            // data must hold height rows of exactly width bytes with no padding. A shorter array
            // throws from arraycopy.
            System.arraycopy(data, row * width, bmp, offset + (height - 1 - row) * rowSize, width);
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".bmp"))) {
            out.write(bmp);
        } catch (IOException e) {
            Log.e("iris_info_v", "saveMonoBMPImage failed: " + e.getMessage());
        }
    }

    private static void putInt(byte[] buffer, int index, int value) {
        for (int i = 0; i < 4; i++) {
            // Writes the value little-endian, as BMP headers require. For example, 1078 becomes
            // 0x36, 0x04, 0, 0.
            buffer[index + i] = (byte) (value >> (8 * i));
        }
    }
}
