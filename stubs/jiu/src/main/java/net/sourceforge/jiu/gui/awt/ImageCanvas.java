/*
 * Stand-in for JIU's ImageCanvas: an AWT canvas the size of the image it paints.
 */
package net.sourceforge.jiu.gui.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ScrollPane;

public class ImageCanvas extends Canvas {
  private Image image;

  public ImageCanvas( ScrollPane pane ) {
  }

  public void setImage( Image image ) {
    this.image = image;
    Dimension size = new Dimension( image.getWidth( this ), image.getHeight( this ) );
    setSize( size );
    setPreferredSize( size );
    repaint();
  }

  public void paint( Graphics g ) {
    if( image != null ) g.drawImage( image, 0, 0, this );
  }
}
