/*
 * Holds one laid-out screen line: its word strings, its measured pixel width and its position in
 * the paragraph, all filled in by ParagraphToScreenLines.
 */
package format;

public class Line
{
  public static final int PARAGRAPH_START = 1;
  public static final int PARAGRAPH_MIDDLE = 2;
  public static final int PARAGRAPH_END = 3;
  public static final int PARAGRAPH_ONE_LINE = 4;
  String[] lines;
  int width;
  int type;

  public String getLine( int index )
  {
    return lines[ index ];
  }

  public int getWidth()
  {
    return width;
  }

  public int size()
  {
    return lines.length;
  }
}
