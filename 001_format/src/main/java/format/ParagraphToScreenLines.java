/*
 * Lays out one paragraph as screen lines for the configured width. next takes words from
 * ParagraphToChunks, packs them into a Line with nextChunkList, and renders that Line as a string
 * with normalLine or justifiedLine. Pieces that don't fit are pushed back onto the chunk stream
 * with restore, so the next call starts with them. Each gap in the output is encoded as a space
 * byte followed by a byte that holds the gap width in pixels.
 */
package format;

import java.util.ArrayList;

public class ParagraphToScreenLines
{

  private ToParagraphs paragraphs;
  private ToChunks chunks;
  /**
   * Stays true until the first line is produced, so that only the first line gets the paragraph
   * indent.
   */
  private boolean startOfParagraph = false;
  private boolean endOfParagraph = false;


  private static final String DELIMITER_CHARS = "!,.;?";
  /**
   * Pixel gap between words, counted both when measuring a line and when rendering an unjustified
   * one.
   */
  private static final int SPACE_WIDTH = 2;

  private FormatConfig config;
  private ChunkHyphenator hyphenator;


  public ParagraphToScreenLines( String paragraph, FormatConfig config )
  {
    this.config = config;
    chunks = new ParagraphToChunks( paragraph );
    startOfParagraph = true;
    hyphenator = new ChunkHyphenator( config );
  }

  private boolean isDelimiter( String s )
  {
    if( DELIMITER_CHARS.indexOf( s ) != -1 )
    {
      return true;
    }
    return false;
  }

  /*
    This method is used to return current chunk width

    @c    Chunk which width should be calculated

    Returns width of the chunk in pixels.
   */

  private int chunkWidth( Chunk c ) throws Exception
  {
    return config.getFont().stringWidth( c.value() );
  }

  private int stringWidth( String str ) throws Exception
  {
    return config.getFont().stringWidth( str );
  }

  /**
   * Gives a space followed by a byte carrying the gap width; for example, len 8 gives bytes 0x20
   * 0x08.
   */
  private String spacing( int len )
  {
    byte []b = new byte[ 2 ];
    b[ 0 ] = 0x20;
    b[ 1 ] = (byte)len;
    return new String( b );
  }


  /**
   * The first chunk is always placed, after being cut if it overflows alone; more words are added
   * while their width plus SPACE_WIDTH fits. Returns null when the paragraph has no chunks left.
   */
  public Line nextChunkList() throws Exception
  {
    ArrayList array = new ArrayList();
    Chunk chunk;
    int currentWidth = 0;
    int hyphenWidth = config.getFont().charWidth( '-' );
    chunk = chunks.next();
    if( chunk == null ) return null;
    if( startOfParagraph )
    {
      // The first line reserves the indent, in pixels, before its first word.
      currentWidth = config.getParagraphIndent();
    }
    // A first word wider than the line is cut with breakChunk, and its rest is restored for the
    // next line.
    if( currentWidth + chunkWidth( chunk ) > config.getWidth() )
    {
      chunk = breakChunk( currentWidth, chunks, chunk );
    }
    currentWidth += chunkWidth( chunk );
    array.add( chunk );

    for( chunk = chunks.next(); chunk != null;
	chunk = chunks.next() )
    {
      // For example, at width 128 with currentWidth 100, a 30-pixel word needs 100 + 2 + 30 = 132,
      // so the loop stops and that word stays in chunk.
      if( currentWidth + SPACE_WIDTH + chunkWidth( chunk ) > config.getWidth() )
      {
	break;
      }
      else
      {
	currentWidth = currentWidth + SPACE_WIDTH + chunkWidth( chunk );
	array.add( chunk );
      }
    }

    // Tries the hyphenation points of the word that didn't fit in order, keeping the last one
    // whose prefix plus hyphen still fits; that suffix is restored as the next chunk.
    if( config.getHyphenation() && chunk != null )
    {
      hyphenator.setChunk( chunk );
      Chunk resultPre = null;
      Chunk resultPost = null;
      while( hyphenator.next() )
      {
	Chunk pre = hyphenator.preHyphenChunk();
	Chunk post = hyphenator.postHyphenChunk();
	if( currentWidth + SPACE_WIDTH + chunkWidth( pre ) + hyphenWidth >
	    config.getWidth() )
	{
	  break;
	}
	else
	{
	  resultPre = pre;
	  resultPost = post;
	}
      }
      // No hyphenation point fits, so the whole word is restored and starts the next line.
      if( resultPre == null || resultPost == null )
      {
	chunks.restore( chunk );
      }
      else
      {
	currentWidth = currentWidth + SPACE_WIDTH + chunkWidth( resultPre ) + hyphenWidth;
	array.add( new Chunk( resultPre.value() + "-", Chunk.UNKNOWN ) );
	chunks.restore( resultPost );
      }

    }
    else
    {
      if( chunk != null ) chunks.restore( chunk );
    }

    Line line = new Line();
    line.width = currentWidth;
    line.type = Line.PARAGRAPH_START;

    // chunk is null only when the chunk stream ran out within this line, which marks a one-line
    // paragraph or the paragraph's last line.
    if( startOfParagraph )
    {
      if( chunk == null )
      {
	line.type = Line.PARAGRAPH_ONE_LINE;
      }
      else
      {
	line.type = Line.PARAGRAPH_START;
      }
      startOfParagraph = false;
    }
    else
    {
      if( chunk == null )
      {
	line.type = Line.PARAGRAPH_END;
      }
      else
      {
	line.type = Line.PARAGRAPH_MIDDLE;
      }
    }

    line.lines = new String[ array.size() ];
    for( int i = 0; i < array.size(); i++ )
    {
      line.lines[ i ] = ( (Chunk)array.get( i ) ).value();
    }
    return line;
  }

  /**
   * Joins words with SPACE_WIDTH gaps. First lines and one-line paragraphs begin with an indent
   * gap.
   */
  public String normalLine( Line line )
  {
    String nxt = null;
    for( int i = 0; i < line.size(); i++ )
    {
      if( i == 0 )
      {
	if( line.type != Line.PARAGRAPH_START && line.type != Line.
	    PARAGRAPH_ONE_LINE )
	{
	  nxt = ( line.getLine( i ) );
	}
	else
	{
	  nxt = ( spacing( config.getParagraphIndent() ) + line.getLine( i ) );
	}
      }
      else
      {
	nxt = nxt + spacing( SPACE_WIDTH ) + line.getLine( i );
      }
    }
    return nxt;
  }

  /**
   * Spreads the unused width over the gaps: each gap gets SPACE_WIDTH plus an equal share, and the
   * last gap also takes the remainder.
   */
  public String justifiedLine( Line line ) throws Exception
  {
    String nxt = null;
    if( line.type == Line.PARAGRAPH_START || line.type == Line.
	PARAGRAPH_ONE_LINE )
    {
      nxt = spacing( config.getParagraphIndent() );
    }
    else
    {
      nxt = "";
    }
    if( line.size() > 1 )
    {
      // numberOfSpaces holds the spare pixels. For example, 20 spare pixels over 4 words give 20 /
      // 3 = 6 and 20 % 3 = 2, so the gaps are 8, 8 and 10.
      int numberOfSpaces = config.getWidth() - line.width;
      int spaceWidth = SPACE_WIDTH + numberOfSpaces / ( line.size() - 1 );
      int lastSpaceWidth = spaceWidth + numberOfSpaces % ( line.size() - 1 );
      int i;
      for( i = 0; i < line.size() - 1; i++ )
      {
	if( i == 0 )
	{
	  nxt = nxt + line.getLine( i );
	}
	else
	{
	  nxt = nxt + spacing( spaceWidth ) + line.getLine( i );
	}
      }
      nxt = nxt + spacing( lastSpaceWidth ) + line.getLine( i );
    }
    else nxt = nxt + line.getLine( 0 );
    return nxt;
  }

  public String next() throws Exception
  {
    String str = null;
    Line line = nextChunkList();
    if( line != null )
    {
      // Only start and middle lines are justified; last lines and one-line paragraphs stay ragged.
      if( line.type == Line.PARAGRAPH_START || line.type == Line.
	  PARAGRAPH_MIDDLE )
      {
	if( config.getParagraphJustification() )
	{
	  str = justifiedLine( line );
	}
	else
	{
	  str = normalLine( line );
	}
      }
      else
      {
	str = normalLine( line );
      }
    }
    return str;
  }

  /*
    This method is used to break long chunk into pieces that will fit in the
    line

    Arguments:
    @currentWidth    Current width of the line
    @chunks          Chunk stream the rest of the chunk is restored into
    @chunk           Current chunk to break

   Return value:
    The leading part of the chunk.
   */
  private Chunk breakChunk( int currentWidth, ToChunks chunks, Chunk chunk ) throws
      Exception
  {
    // The caller passes only a chunk that overflows, so the loop stops before i passes the string
    // length. For example, with width 20, currentWidth 8 and 5-pixel characters, 13 and 18 fit and
    // 23 doesn't, so i stops at 3 and then drops to 2. At least one character is kept even if it
    // overflows.
    String str = chunk.value();
    Chunk result;
    int i = 1;
    while( config.getFont().stringWidth( str.substring( 0, i ) ) + currentWidth
	  <= config.getWidth() ) i++;
    if( i > 1 )
    {
      i--;
    }
    result = new Chunk( str.substring( 0, i ), Chunk.UNKNOWN );
    // The remainder is pushed back, so it becomes the next chunk read.
    if( i < str.length() )
    {
      Chunk rest = new Chunk( str.substring( i ), Chunk.UNKNOWN );
      chunks.restore( rest );
    }
    return result;
  }
}
