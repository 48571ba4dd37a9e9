/*
 * Splits one chunk's text into alternating WORD and DELIMITER chunks, where delimiters are the
 * characters of DELIMITER_CHARS. setChunk must be called before next; each next call then returns
 * one chunk, and null once the text is used up. A runs of adjacent delimiters is merged into one
 * DELIMITER chunk, so a pending token is kept in value until a token of the other kind ends it.
 */
package format;

import java.util.StringTokenizer;

/*

   This class is used to break up chunks of delimiters and words

 */

public class ChunkSplitter
{

  private static final String DELIMITER_CHARS = "-\"'?!.,";
  private static final int ST_EMPTY = 1;
  private static final int ST_HAS_WORD = 2;
  private static final int ST_HAS_DELIMITER = 3;
  private int state;
  private String value;
  private StringTokenizer tokenizer;


  private boolean isDelimiter( String token )
  {
    // Delimiter tokens are single characters, and word tokens contain none of these characters, so
    // a substring search classifies both kinds.
    if( DELIMITER_CHARS.indexOf( token ) != -1 )
    {
      return true;
    }
    return false;
  }

  public void setChunk( Chunk chunk )
  {
    // The third argument makes the tokenizer return each delimiter as its own one-character token,
    // so delimiters can be classified and grouped.
    tokenizer = new StringTokenizer( chunk.value(), DELIMITER_CHARS, true );
    state = ST_EMPTY;
  }

  public Chunk next()
  {
    // For example, "well-done!" yields "well" WORD, "-" DELIMITER, "done" WORD and "!" DELIMITER,
    // then null.
    String retValue = null;
    while( true )
    {
      if( tokenizer.hasMoreTokens() )
      {
	String token = tokenizer.nextToken();
	switch( state )
	{
	  case ST_EMPTY:
	    if( isDelimiter( token ) )
	    {
	      value = token;
	      state = ST_HAS_DELIMITER;
	    }
	    else
	    {
	      // A word met with nothing pending is returned at once, and the state stays empty.
	      return new Chunk( token, Chunk.WORD );
	    }
	    break;
	  case ST_HAS_WORD:
	    if( isDelimiter( token ) )
	    {
	      retValue = value;
	      value = token;
	      state = ST_HAS_DELIMITER;
	      return new Chunk( retValue, Chunk.WORD );

	    }
	    else
	    {
	      retValue = value;
	      value = token;
	      return new Chunk( retValue, Chunk.WORD );
	    }
	  case ST_HAS_DELIMITER:
	    if( isDelimiter( token ) )
	    {
	      // Adjacent delimiters, e.g. "?" then "!", build up into one pending DELIMITER chunk.
	      value = value + token;
	    }
	    else
	    {
	      retValue = value;
	      value = token;
	      state = ST_HAS_WORD;
	      return new Chunk( retValue, Chunk.DELIMITER );
	    }
	}
      }
      else
      {
	// Input is exhausted, so the pending token is flushed; resetting to empty makes the following
	// call return null.
	if( state != ST_EMPTY )
	{

	  if( state == ST_HAS_WORD )
	  {
	    state = ST_EMPTY;
	    return new Chunk( value, Chunk.WORD );
	  }
	  else
	  {
	    state = ST_EMPTY;
	    return new Chunk( value, Chunk.DELIMITER );
	  }
	}
	else return null;
      }
    }
  }
}
