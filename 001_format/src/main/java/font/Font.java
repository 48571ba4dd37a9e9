/*
 * Describes a font: line height, character widths, glyph bytes, the covered character range and
 * the text encoding.
 */
package font;

/*
    Generic font interface.
*/
public interface Font
{
  public int height();
  public int maxWidth();
  public int charWidth( char c );
  public int stringWidth( String str ) throws Exception;
  public byte[] glyph( char c );
  public int firstChar();
  public int lastChar();
  public String getEncoding();
}
