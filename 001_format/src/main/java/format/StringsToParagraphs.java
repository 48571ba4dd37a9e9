/*
 * Groups input lines into paragraphs: a blank line, or a line that begins with the configured
 * paragraph start, ends the current paragraph. Other lines are trimmed and joined with single
 * spaces. Leading blank lines are skipped.
 */
package format;

public class StringsToParagraphs extends ToParagraphs
{

  private final int ST_EMPTY = 1;
  private final int ST_FULL = 2;
  private int state;
  private ToStrings strings;
  private FormatConfig config;
  private String paraString;

  public StringsToParagraphs( ToStrings strings, FormatConfig config ) throws
      Exception
  {
    this.strings = strings;
    this.config = config;
    this.state = ST_EMPTY;
    paraString = "";
  }

  public String next() throws Exception
  {
    String returnValue = null;
    String temp;
    while( ( temp = strings.next() ) != null )
    {
      switch( state )
      {

	case ST_EMPTY:
	  if( !temp.equals( "" ) )
	  {
	    paraString = temp.trim();
	    state = ST_FULL;
	  }
	  break;
	case ST_FULL:
	  if( temp.equals( "" ) )
	  {
	    returnValue = paraString;
	    paraString = null;
	    state = ST_EMPTY;
	  }
	  else
	  {
	    // An indented line both closes the previous paragraph and opens the next one.
	    if( temp.startsWith( config.getParagraphStart() ) )
	    {
	      returnValue = paraString;
	      paraString = temp.trim();
	    }
	    else
	    {
	      paraString = paraString + " " + temp.trim();
	    }
	  }
	  break;
      }
      if( returnValue != null ) return returnValue;
    }
    // Input has ended, so the pending paragraph is returned once; the empty state makes the
    // following call return null.
    if( state == ST_FULL )
    {
      state = ST_EMPTY;
      return paraString;
    }
    return null;
  }
}
