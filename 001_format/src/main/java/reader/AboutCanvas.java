/*
 * Paints a fixed about screen. It clears the canvas to white, then draws four black text lines,
 * each centred horizontally, stacked down from the top.
 */
package reader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class AboutCanvas extends Canvas {

  /** Paints the about screen. */
  public void paint( Graphics g ) {
    int y = 0;
    g.setColor( 0xFFFFFF );
    g.fillRect( 0, 0, getWidth(), getHeight() );
    g.setColor( 0x000000 );

    g.drawString( "Bookshelf 1.0a", getWidth()/2, y, g.TOP | g.HCENTER );
    // This advances by two font heights, which leaves one blank line under the title. Every later
    // line advances by one height.
    y = y + g.getFont().getHeight() + g.getFont().getHeight();
    g.drawString( "By", getWidth()/2, y, g.TOP | g.HCENTER );
    y = y + g.getFont().getHeight();
    g.drawString( "Jane Doe", getWidth()/2, y, g.TOP | g.HCENTER );
    y = y + g.getFont().getHeight();
    g.drawString( "jane.doe@mail.example", getWidth()/2, y, g.TOP | g.HCENTER );
  }

}
