/*
 * Builds screens of text by reading file lines, grouping them into paragraphs and laying each
 * paragraph out as screen lines, which are joined with newline characters. When the current
 * paragraph yields no line, getLine starts one new paragraph, and a null from that ends the
 * output. A line read ahead is kept in saved for the next screen.
 */
package format;

import java.io.InputStreamReader;

public class FileToScreens
{
  private ToParagraphs paragraphs;
  private ParagraphToScreenLines tsl;
  private String saved;
  private FormatConfig config;

  public FileToScreens( InputStreamReader reader, FormatConfig config ) throws
      Exception
  {
    paragraphs = new StringsToParagraphs( new FileToStrings( reader ), config );
    tsl = new ParagraphToScreenLines( paragraphs.next(), config );
    saved = null;
    this.config = config;
  }

  private String getLine() throws Exception
  {
    String line;
    if( saved != null )
    {
      line = saved;
      saved = null;
      return line;
    }
    line = tsl.next();
    if( line == null )
    {
      tsl = new ParagraphToScreenLines( paragraphs.next(), config );
      line = tsl.next();
      return line;
    }
    return line;
  }

  public String next() throws Exception
  {
    String result = getLine();
    String line;
    // getLine runs before the count test, so the line read when the count is reached is kept in
    // saved; a screen holds up to getLinesPerScreen() + 1 lines.
    for( int i = 0; ( line = getLine() ) != null &&
	i < config.getLinesPerScreen(); i++ )
    {
      result = result + "\n" + line;
    }
    if( line != null ) saved = line;
    return result;
  }
}
