/*
 * A source of text lines, one per next call, as read by FileToStrings.
 */
package format;

public abstract class ToStrings
{
	public abstract String next() throws Exception;
}
