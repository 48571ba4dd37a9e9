/*
 * Stand-in for JIU's ImageCreator, with the one call the desktop tool makes.
 */
package net.sourceforge.jiu.gui.awt;

import java.awt.Image;
import java.awt.image.BufferedImage;

import net.sourceforge.jiu.data.MemoryBilevelImage;

public class ImageCreator {

  /** A 0 bit becomes black, a 1 bit white, each with the given alpha bits. */
  public static Image convertToAwtImage( MemoryBilevelImage image, int alpha ) {
    int width = image.getWidth();
    BufferedImage result = new BufferedImage( width, image.getHeight(), BufferedImage.TYPE_INT_ARGB );
    byte[] row = new byte[ ( width + 7 ) / 8 ];
    for( int y = 0; y < image.getHeight(); y++ ) {
      image.getPackedBytes( 0, y, width, row, 0, 0 );
      for( int x = 0; x < width; x++ ) {
        boolean white = ( row[ x / 8 ] & ( 0x80 >> ( x % 8 ) ) ) != 0;
        result.setRGB( x, y, alpha | ( white ? 0xFFFFFF : 0 ) );
      }
    }
    return result;
  }
}
