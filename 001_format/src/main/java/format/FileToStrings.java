/*
 * Supplies the reader's text one line at a time through a BufferedReader, and returns null at end
 * of input.
 */
package format;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class FileToStrings extends ToStrings
{
    BufferedReader reader;

    public FileToStrings( InputStreamReader reader ) throws Exception
    {
	this.reader = new BufferedReader( reader );
    }

    public String next() throws Exception
    {
	return reader.readLine();
    }
}
