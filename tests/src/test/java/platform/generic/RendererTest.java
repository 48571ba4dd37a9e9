package platform.generic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.FileInputStream;
import java.util.PropertyResourceBundle;

import org.junit.Test;

import format.FormatConfig;

/** The preview's renderer, built from config.properties as the desktop tool builds it. */
public class RendererTest {
    @Test
    public void aGapOf32PixelsDrawsTheNextWord32PixelsOn() throws Exception {
        FormatConfig config = new FormatConfig("siemens_c65");
        config.setFont("DejaVuSans", new PropertyResourceBundle(new FileInputStream("config.properties")));
        byte[] word = (byte[])config.getFontRenderer().render(new byte[] { 'b' }).image;
        byte[] gap = (byte[])config.getFontRenderer().render(new byte[] { 0x20, 0x20, 'b' }).image;
        // A row of the 132-pixel screen is 17 bytes; 32 pixels are 4 of them.
        byte[] shifted = new byte[word.length];
        for (int row = 0; row < 176; row++) {
            System.arraycopy(word, row * 17, shifted, row * 17 + 4, 13);
        }
        assertNotEquals(0, new java.math.BigInteger(1, word).signum());
        assertArrayEquals(shifted, gap);
    }
}
