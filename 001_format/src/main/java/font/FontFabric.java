package font;

import java.io.DataInputStream;

/**
 * Loads a font as makefont writes it: files name0, name1 and so on, the first starting with the
 * font record, each glyph record behind MARKER_GLYPH, each file but the last ending with
 * MARKER_NEXT and the last with MARKER_STOP.
 */
public class FontFabric
{
  private static final int MARKER_NEXT = 0x02;
  private static final int MARKER_STOP = 0x03;

  public Font loadFont( String name ) throws Exception
  {
    int chunk = 0;
    DataInputStream in = openChunk( name + chunk );
    LoadableFontImpl font = new LoadableFontImpl();
    int lastIndex = in.readInt();
    font.maxWidth = in.readInt();
    font.height = in.readInt();
    font.firstChar = (char)in.readInt();
    font.lastChar = (char)in.readInt();
    // One slot per char from firstChar to lastChar, then the undefined glyph.
    font.widthTable = new short[ lastIndex + 2 ];
    font.glyphTable = new byte[ lastIndex + 2 ][];
    int glyph = 0;
    for( int marker = in.readByte(); marker != MARKER_STOP; marker = in.readByte() )
    {
      if( marker == MARKER_NEXT )
      {
        in.close();
        chunk++;
        in = openChunk( name + chunk );
      }
      else
      {
        // A width of -1 marks a missing glyph, which has no bytes.
        font.widthTable[ glyph ] = (short)in.readInt();
        if( font.widthTable[ glyph ] != -1 )
        {
          font.glyphTable[ glyph ] = new byte[ in.readInt() ];
          in.readFully( font.glyphTable[ glyph ] );
        }
        glyph++;
      }
    }
    in.close();
    return font;
  }

  /** Opens a font file from the MIDlet jar, where MidletWriter stores it under /fonts/. */
  public DataInputStream openChunk( String fileName ) throws Exception
  {
    return new DataInputStream( getClass().getResourceAsStream( "/fonts/" + fileName ) );
  }
}
