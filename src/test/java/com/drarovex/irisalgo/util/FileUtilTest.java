/*
 * Checks two FileUtil writers against files in a per-test temporary folder. saveMonoBMPImage must
 * produce an 8-bit bitmap with correct size fields and row layout, and writeIntParamToFile must
 * write an integer as decimal text.
 */
package com.drarovex.irisalgo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void saveMonoBmpWritesAGreyBitmapIntoANewFolder() throws Exception {
        byte[] pixels = {1, 2, 3, 4, 5, 6};
        // The folder does not exist yet, so saving has to create it.
        File dir = new File(folder.getRoot(), "person");

        // The six pixels form 2 rows of 3, so the height is 2 and the width is 3.
        FileUtil.saveMonoBMPImage(dir.getPath() + "/", pixels, 2, 3, "frame");

        ByteBuffer bmp = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "frame.bmp").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        assertEquals('B', bmp.get(0));
        assertEquals('M', bmp.get(1));
        // These are little-endian BMP header fields: width at byte 18, height at 22, bits per
        // pixel at 28, and the pixel data offset at 10.
        assertEquals(3, bmp.getInt(18));
        assertEquals(2, bmp.getInt(22));
        assertEquals(8, bmp.getShort(28));
        int offset = bmp.getInt(10);
        // Rows are stored bottom-up, each padded to four bytes.
        byte[] bottomRow = new byte[3];
        byte[] topRow = new byte[3];
        bmp.position(offset);
        bmp.get(bottomRow);
        // A 3-byte row is padded to 4 bytes, so the second stored row starts at offset + 4.
        bmp.position(offset + 4);
        bmp.get(topRow);
        assertArrayEquals(new byte[]{4, 5, 6}, bottomRow);
        assertArrayEquals(new byte[]{1, 2, 3}, topRow);
    }

    @Test
    public void writeIntParamWritesTheNumberAsText() throws Exception {
        File node = folder.newFile("iris_led");

        FileUtil.writeIntParamToFile(300, node.getPath());

        assertEquals("300", new String(Files.readAllBytes(node.toPath())));
    }
}
