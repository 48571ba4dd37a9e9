package format;

/*
 * Objects of this class represent pieces of text like series of delimiter
 * symbols, word, etc.
 */

public class Chunk
{
  
  /* Value type */
  public static final int UNKNOWN = 0;
  /* Such values are grouped into one continuous char streams */
  public static final int MIXED = 1;
  /* Consists of letters only. Supposed to be hyphenated. */
  public static final int WORD = 2;
  /* Consists of delimiters like .,'"!- */
  public static final int DELIMITER = 3;
  /* Actual value */
  private String value;
  /* Type of the value */
  private int type;
  
  /*
   * Class constructor.
   *
   * Arguments:
   *
   * @value    Text of the chunk
   * @type     Type of the chunk
   */
  
  public Chunk( String value, int type )
  {
    this.value = value;
    this.type = type;
  }
  
  /**
   * One of UNKNOWN, MIXED, WORD or DELIMITER; the constructor does not check the value.
   */
  public int type()
  {
    return type;
  }
  
  /**
   * Text as given; ChunkHyphenator rebuilds MIXED chunks by joining these values.
   */
  public String value()
  {
    return value;
  }
}
