package format;

import java.util.Stack;
import java.util.StringTokenizer;

/*
   This class is used to break up plain text paragraph into chunks (sequence
   of words and delimiters).

 */

public class ParagraphToChunks extends ToChunks
{
  private StringTokenizer stringTokenizer;
  private static final String DELIMITER_STRING = " \t\n\r\f";
  /**
   * Chunks pushed back by restore come out before new tokens, last pushed first.
   */
  private Stack stack;

  /*
    Class constructor

    Arguments:
      string    Text to break up
   */

  public ParagraphToChunks( String string )
  {
    if( string != null )
    {
      stringTokenizer = new StringTokenizer( string, DELIMITER_STRING, false );
      stack = new Stack();
    }
    else
    {
      // A null paragraph gives an empty stream; restore must not be called on it.
      stack = null;
      stringTokenizer = null;
    }
  }

  public Chunk next()
  {
    if( stack != null && !stack.empty() ) return (Chunk)stack.pop();
    else
    {
      if( stringTokenizer != null && stringTokenizer.hasMoreTokens() )
      {
	// Whitespace-separated tokens, typed UNKNOWN since no classification happens here.
	return new Chunk( stringTokenizer.nextToken(), Chunk.UNKNOWN );
      }
      else return null;
    }
  }

  public void restore( Chunk c )
  {
    stack.push( c );
  }

}
