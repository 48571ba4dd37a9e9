package font;

public class LoadableFontImpl
    implements Font
{
  
  public int height;
  public int maxWidth;
  
  public char firstChar;
  public char lastChar;
  
  /**
   * One width per char from firstChar to lastChar, plus a final undefined-glyph entry. A value of
   * -1 marks a char with no glyph.
   */
  public short []widthTable;
  /**
   * Indexed the same way as widthTable, so both tables need the same length.
   */
  public byte [][]glyphTable;
  private final String encoding = "windows-1251";
  
  public LoadableFontImpl()
      
  {
  }
  
  public int maxWidth()
  {
    return maxWidth;
  }
  
  public int height()
  {
    return height;
  }
  
  public int firstChar()
  {
    return firstChar;
  }
  
  public int lastChar()
  {
    return lastChar;
  }
  
  public String getEncoding()
  {
    return encoding;
  }
  
  /* Any char below firstChar or above lastChar will be mapped into
     "undefined glyph" number that is always located in the end of
     width and glyph tables. */
  public int charWidth( char c )
  {
    if( c < firstChar || c > lastChar ) return widthTable[
        widthTable.length - 1 ];
    else
    {
      // Example: with firstChar 32, 'A' (65) reads widthTable[33].
      if( widthTable[ c - firstChar ] == -1 ) return widthTable[
          widthTable.length - 1 ];
      else return widthTable[ c - firstChar ];
    }
  }
  
  /* Any char below firstChar or above lastChar will be mapped into
     "undefined glyph" number that is always located in the end of
     width and glyph tables. */
  public byte[] glyph( char c )
  {
    if( c < firstChar || c > lastChar ) return glyphTable[
        glyphTable.length - 1 ];
    else
    {
      // The -1 check reads widthTable, so a missing width also selects the undefined glyph.
      if( widthTable[ c - firstChar ] == -1 ) return glyphTable[
          glyphTable.length - 1 ];
      else return glyphTable[ c - firstChar ];
    }
  }
  
  /* This method assumes single-byte character encoding. */
  public int stringWidth( String str ) throws Exception
  {
    int width = 0;
    byte []bytes = str.getBytes( encoding );
    // Masking with 0xFF maps signed bytes to 0..255, so bytes from 0x80 up index the table
    // correctly.
    for( int i = 0; i < bytes.length; i++ ) width += charWidth( (char)
        ( bytes[ i ] & 0xFF ) );
    return width;
  }
  
}
