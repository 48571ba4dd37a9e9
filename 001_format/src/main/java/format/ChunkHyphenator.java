package format;

import java.util.ArrayList;

import org.apache.fop.layout.hyphenation.Hyphenation;
import org.apache.fop.layout.hyphenation.Hyphenator;

/**
 * This class is used to construct sequence of chunks where
 * word chunks broken to smaller pieces if they were hyphenated
 */


public class ChunkHyphenator
{
  private Hyphenator hyphenator;
  private ChunkSplitter chunkSplitter;
  private Hyphenation hyphenation;
  /**
   * Hyphenation points of the current word; only meaningful while hyphenation is non-null.
   */
  private int []points;
  private ArrayList chunks;
  private int currentChunk;
  /**
   * Runs from 1 to points.length, so currentPoint - 1 is a valid point index.
   */
  private int currentPoint;
  
  class ChunkPair
  {
    Chunk first;
    Chunk last;
  }
  
  /*
   * Constructor
   *
   * @cfg     Formatter configuration
   */
  public ChunkHyphenator( FormatConfig cfg )
  {
    // The same minimum is used for the letters before and after a hyphen.
    hyphenator = new Hyphenator( cfg.getLanguage(),
				 null, cfg.getHyphenMin(),
				 cfg.getHyphenMin() );
    chunkSplitter = new ChunkSplitter();
  }
  
  /*
   * This method is used to set current chunk of the text
   *
   * @chunk  Current chunk to hyphenate
   */
  public void setChunk( Chunk chunk )
  {
    // Pieces from ChunkSplitter; joined in order they give back the original chunk text.
    chunks = new ArrayList();
    chunkSplitter.setChunk( chunk );
    for( chunk = chunkSplitter.next(); chunk != null; chunk = chunkSplitter.
	next() ) chunks.add( chunk );
    currentChunk = 0;
    hyphenation = null;
    currentPoint = 0;
  }
  
  /*
   * This method returns true if there is a next hyphenated word is available
   *
   */
  public boolean next()
  {
    // Advance to the next point of the same word before moving on.
    if( hyphenation != null && currentPoint < points.length )
    {
      currentPoint++;
      return true;
    }
    // Points of this word are used up: move on to the following chunk.
    if( hyphenation != null && currentPoint >= points.length )
    {
      currentChunk++;
      currentPoint = 0;
    }
    while( currentChunk < chunks.size() )
    {
      Chunk chunk = (Chunk)chunks.get( currentChunk );
      if( chunk.type() == Chunk.WORD )
      {
	// Only WORD chunks are hyphenated; a null result means no break points, and the chunk is
	// skipped.
	hyphenation = hyphenator.hyphenate( chunk.value() );
	if( hyphenation != null )
	{
	  currentPoint = 1;
	  points = hyphenation.getHyphenationPoints();
	  return true;
	}
      }
      currentChunk++;
    }
    return false;
  }
  
  /*
   * This method returns chunk before hyphen
   *
   */
  public Chunk preHyphenChunk()
  {
    // Only valid after next() returned true.
    String result = "";
    String text = hyphenation.getPreHyphenText( currentPoint - 1 );
    // Pre part: every piece before the word plus the word's text up to the point, e.g. "\"" and
    // "hel" give "\"hel".
    for( int i = 0; i < currentChunk; i++ ) result = result + ( (Chunk)chunks.
	get( i ) ).value();
    result = result + text;
    return new Chunk( result, Chunk.MIXED );
  }
  
  /*
   * This method returns chunk after hyphen
   *
   */
  public Chunk postHyphenChunk()
  {
    // Post part: the word's text after the point plus every following piece.
    String result = hyphenation.getPostHyphenText( currentPoint - 1 );
    for( int i = currentChunk + 1; i < chunks.size(); i++ )
      result = result + ( (Chunk)chunks.get( i ) ).value();
    return new Chunk( result, Chunk.MIXED );
  }
}
