/*
 * A source of paragraph text, giving one string per next call; next may throw.
 */
package format;

public abstract class ToParagraphs
{
	public abstract String next() throws Exception;
	
}
