/*
 * Stand-in for the Siemens phone API's ExtendedImage, which no registry serves: a plain version
 * on MIDP that lets the reader run in MicroEmulator. It wraps a mutable Image; pixel bytes hold
 * 1-bit rows, high bit leftmost, 1 black.
 */
package com.siemens.mp.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ExtendedImage {
  private final Image image;

  public ExtendedImage( Image image ) {
    this.image = image;
  }

  public Image getImage() {
    return image;
  }

  /** Fills the image white. */
  public void clear( byte color ) {
    Graphics g = image.getGraphics();
    g.setColor( 0xFFFFFF );
    g.fillRect( 0, 0, image.getWidth(), image.getHeight() );
  }

  /** Draws width x height pixels (width a multiple of 8) at x, y, clipped to the image. */
  public void setPixels( byte[] pixels, int x, int y, int width, int height ) {
    int left = Math.max( 0, -x );
    int top = Math.max( 0, -y );
    int right = Math.min( width, image.getWidth() - x );
    int bottom = Math.min( height, image.getHeight() - y );
    if( left >= right || top >= bottom ) return;
    int[] rgb = new int[ ( right - left ) * ( bottom - top ) ];
    for( int row = top; row < bottom; row++ ) {
      for( int column = left; column < right; column++ ) {
        boolean black = ( pixels[ row * ( width / 8 ) + column / 8 ] & ( 0x80 >> ( column % 8 ) ) ) != 0;
        rgb[ ( row - top ) * ( right - left ) + column - left ] = black ? 0xFF000000 : 0xFFFFFFFF;
      }
    }
    image.getGraphics().drawRGB( rgb, 0, right - left, x + left, y + top, right - left, bottom - top, false );
  }

  /** Packs width x height pixels at x, y back into 1-bit rows. */
  public void getPixelBytes( byte[] pixels, int x, int y, int width, int height ) {
    int[] rgb = new int[ width * height ];
    image.getRGB( rgb, 0, width, x, y, width, height );
    for( int row = 0; row < height; row++ ) {
      for( int column = 0; column < width; column += 8 ) {
        int bits = 0;
        for( int bit = 0; bit < 8; bit++ ) {
          if( ( rgb[ row * width + column + bit ] & 0xFF00 ) < 0x8000 ) bits |= 0x80 >> bit;
        }
        pixels[ row * ( width / 8 ) + column / 8 ] = (byte)bits;
      }
    }
  }

  /** Draws the image at x, y of the canvas on the emulator's screen. MicroEmulator's MIDlet class
    * loader keeps its own copy of its classes, so the running device is reached through the
    * loader of Image; the canvas lies at the display's paintable area. */
  public void blitToScreen( int x, int y ) {
    try {
      ClassLoader loader = Image.class.getClassLoader();
      Object device = Class.forName( "org.microemu.device.DeviceFactory", true, loader )
          .getMethod( "getDevice" ).invoke( null );
      Object display = Class.forName( "org.microemu.device.Device", true, loader )
          .getMethod( "getDeviceDisplay" ).invoke( device );
      Image screen = (Image)display.getClass().getMethod( "getDisplayImage" ).invoke( display );
      Object area = display.getClass().getMethod( "getDisplayPaintable" ).invoke( display );
      screen.getGraphics().drawImage( image, x + area.getClass().getField( "x" ).getInt( area ),
          y + area.getClass().getField( "y" ).getInt( area ), Graphics.LEFT | Graphics.TOP );
    } catch( Exception e ) {
      throw new RuntimeException( e.toString() );
    }
  }
}
