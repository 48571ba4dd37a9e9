/*
 * A chunk source whose restore pushes a chunk back, to be returned by next.
 */
package format;

public abstract class ToChunks
{
  public abstract Chunk next();
  public abstract void restore(Chunk c);
}
