/*
 * Holds the layout settings that the formatting stages share: canvas size from a per-phone
 * resource bundle, font, spacing, indent, hyphenation, justification, language and encoding. The
 * constructor loads only the width and height. setFont must run before getLinesPerScreen,
 * getFontRenderer or any text measurement, because font is null until then.
 */
package format;

import font.Font;
import font.FontRenderer;

import gui.FontFabric;

import java.util.ResourceBundle;

import platform.generic.Renderer;

public class FormatConfig
{

  boolean hyphenate = true;
  boolean justifyParagraph = true;
  String encoding = "windows-1251";
  int width;
  int height;
  int linesPerScreen;
  int lineSpacing = 0;
  int paragraphIndent = 8;
  Font font;
  String paragraphStart = "    ";
  String fontName;
  ResourceBundle properties;

  private String language = "en";


  public FormatConfig( String phoneID ) throws Exception
  {
    // The bundle name is built from the phone ID. A missing bundle or key throws
    // MissingResourceException, and a non-numeric value throws NumberFormatException.
    properties = ResourceBundle.getBundle( "properties.phone." + phoneID );

    width = Integer.parseInt( properties.getString( "canvas_width" ) );
    height = Integer.parseInt( properties.getString( "canvas_height" ) );
  }

  public String getParagraphStart()
  {
    return paragraphStart;
  }

  /**
   * Builds a string of length spaces. StringsToParagraphs treats an input line that begins with
   * this string as the start of a new paragraph.
   */
  public void setParagraphStart( int length )
  {
    paragraphStart = "";
    for( int i = 0; i < length; i++ )
    {
      paragraphStart = paragraphStart + " ";
    }
  }

  public int getWidth()
  {
    return width;
  }

  public int getRoundedWidth()
  {
    // Rounds the width up to a multiple of 8; for example, 130 gives 136.
    return ( ( width + 7 ) / 8 ) * 8;
  }

  public int getHeight()
  {
    return height;
  }

  public Font getFont()
  {
    return font;
  }

  public FontRenderer getFontRenderer() throws Exception
  {
    FontRenderer renderer = new Renderer();
    renderer.setFont( font );
    renderer.setSize( getWidth(), getHeight() );
    renderer.setLineSpacing( lineSpacing );
    return renderer;
  }

  public int getLinesPerScreen()
  {
    // Counts the rows that fit at font height plus spacing, less one; for example, height 160,
    // font height 12 and spacing 4 give 160 / 16 - 1 = 9.
    return height / ( font.height() + lineSpacing ) - 1;
  }

  public String getLanguage()
  {
    return language;
  }

  public String getEncoding()
  {
    return encoding;
  }

  public boolean getHyphenation()
  {
    return hyphenate;
  }

  public boolean getParagraphJustification()
  {
    return justifyParagraph;
  }

  public int getLineSpacing()
  {
    return lineSpacing;
  }

  public int getHyphenMin()
  {
    // This value is the minimum fragment length that ChunkHyphenator passes for both its
    // Hyphenator limits: 3 for English, and 2 for Russian and any other language.
    if( language.equals( "ru" ) )
    {
      return 2;
    }
    if( language.equals( "en" ) )
    {
      return 3;
    }
    return 2;
  }

  public int getParagraphIndent()
  {
    return paragraphIndent;
  }

  public void setLineSpacing( int spacing )
  {
    lineSpacing = spacing;
  }

  public void setParagraphIndent( int indent )
  {
    paragraphIndent = indent;
  }

  public void setHyphenation( boolean hyphenation )
  {
    hyphenate = hyphenation;
  }

  public void setLanguage( String lang )
  {
    language = lang;
  }

  public void setJustifyParagraph( boolean justify )
  {
    justifyParagraph = justify;
  }

  public void setDisplayDimenstions( int x, int y )
  {
    width = x;
    height = y;
  }

  public void setEncoding( String enc )
  {
    encoding = enc;
  }

  public String getFontName()
  {
    return fontName;
  }

  public void setFont( String name, ResourceBundle defaultConfig ) throws
      Exception
  {
    // Font files are looked up in the FONT_DIRECTORY named by the given bundle.
    String fontDirName = defaultConfig.getString( "FONT_DIRECTORY" ) + "/";
    fontName = name;
    FontFabric fontFabric = new FontFabric();
    font = fontFabric.loadFont( fontDirName, name );
  }

}
