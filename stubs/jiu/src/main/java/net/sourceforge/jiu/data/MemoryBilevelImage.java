/*
 * Stand-in for JIU's MemoryBilevelImage: the served JIU has no (width, height, byte[])
 * constructor, getBytes or setBytes. Only the members the desktop tool and makefont call.
 * Each row is (width + 7) / 8 bytes, high bit leftmost; as in JIU, a 0 bit is black, 1 white.
 */
package net.sourceforge.jiu.data;

public class MemoryBilevelImage {
  private final int width;
  private final int height;
  private byte[] data;

  public MemoryBilevelImage( int width, int height ) {
    this( width, height, new byte[ ( width + 7 ) / 8 * height ] );
  }

  public MemoryBilevelImage( int width, int height, byte[] data ) {
    this.width = width;
    this.height = height;
    this.data = data;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  /** The array the image holds, not a copy. */
  public byte[] getBytes() {
    return data;
  }

  public void setBytes( byte[] data ) {
    this.data = data;
  }

  /** Copies numSamples pixels of row y, from column x on, into dest, starting at bit
    * destBitOffset of byte destOffset, high bit first. */
  public void getPackedBytes( int x, int y, int numSamples, byte[] dest, int destOffset, int destBitOffset ) {
    int rowStart = y * ( ( width + 7 ) / 8 );
    for( int i = 0; i < numSamples; i++ ) {
      int source = x + i;
      int target = destBitOffset + i;
      int mask = 0x80 >> ( target % 8 );
      if( ( data[ rowStart + source / 8 ] & ( 0x80 >> ( source % 8 ) ) ) != 0 ) {
        dest[ destOffset + target / 8 ] |= mask;
      } else {
        dest[ destOffset + target / 8 ] &= ~mask;
      }
    }
  }
}
