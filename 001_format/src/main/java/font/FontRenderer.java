/*
 * Turns text, given as a String or as bytes, into a Slice, optionally within a given area, using
 * the font, line spacing and size set through its setters.
 */
package font;

import reader.Slice;

/* Generic renderer interface. */
public interface FontRenderer
{
  public Slice render( String str ) throws Exception;
  public Slice render( byte[] str ) throws Exception;
  public Slice render( byte[] str, Slice area ) throws Exception;
  public void setFont( Font fnt ) throws Exception;
  public void setLineSpacing( int lineSpacing ) throws Exception;
  public void setSize( int width, int height ) throws Exception;
}
