package format;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Formats a file into screens on its own thread; readers wait, polling every 100 ms, for screens
 * not produced yet.
 */
public class FileFormatter extends Thread
{

  FileToScreens fileToScreens;
  ArrayList screenArray;
  int current = 0;
  FormatConfig config;
  // Volatile, as they are set and read by different threads.
  volatile boolean finished = false;
  volatile boolean aborted = false;
  // The read or format error that ended formatting early, if any.
  Exception error;

  public FileFormatter( File file, FormatConfig config ) throws Exception
  {
    this.config = config;
    screenArray = new ArrayList();
    fileToScreens = new FileToScreens( new InputStreamReader( new
	FileInputStream( file ), config.getEncoding() ), config );
  }

  public void run()
  {
    String screen;
    try
    {
      // aborted is checked only between screens, so abort takes effect after the screen in
      // progress.
      while( ( screen = fileToScreens.next() ) != null && !aborted )
      {
	synchronized( screenArray )
	{
	  screenArray.add( screen );
	}
      }
    }
    catch( Exception e )
    {
      error = e;
    }
    // Set even after a read or format error, so waiting callers stop waiting and see the screens
    // produced so far; getScreenCount and iterator then throw the error.
    finished = true;
  }

  public void abort()
  {
    aborted = true;
  }

  public String getCurrentScreen() throws Exception
  {
    while( true )
    {
      synchronized( screenArray )
      {
	// Polls every 100 ms until the screen at current exists or formatting has ended.
	if( screenArray.size() > current )
	{
	  return (String)screenArray.get( current );
	}
	// Formatting ended with no screen here, as for an empty file: a blank screen.
	if( finished )
	{
	  return "";
	}
      }
      Thread.currentThread().sleep( 100 );
    }
  }

  public boolean nextScreen()
  {
    if( finished )
    {
      if( screenArray.size() > current + 1 )
      {
	current++;
	return true;
      }
      else return false;
    }
    else
    {
      boolean wait = true;
      while( wait )
      {
	synchronized( screenArray )
	{
	  // Stop waiting once the next screen exists or formatting has ended; false then means current
	  // is the last screen.
	  if( screenArray.size() > current + 1 || finished )
	  {
	    wait = false;
	  }
	}
	try
	{
	  if( wait )
	  {
	    Thread.currentThread().sleep( 100 );
	  }
	}
	catch( Exception e )
	{
	}
      }
      if( screenArray.size() > current + 1 )
      {
	current++;
	return true;
      }
      else return false;
    }
  }

  public boolean previousScreen()
  {
    // Moving back never waits, since earlier screens are already stored.
    if( current > 0 )
    {
      current--;
      return true;
    }
    else return false;
  }

  public void reset()
  {
    current = 0;
  }

  public int getScreenCount() throws Exception
  {
    // The count is final only after the thread finishes, so this blocks until then.
    while( !finished )
    {
      Thread.currentThread().sleep( 100 );
    }
    if( error != null ) throw error;
    return screenArray.size();
  }

  public Iterator iterator() throws Exception
  {
    while( !finished )
    {
      Thread.currentThread().sleep( 100 );
    }
    if( error != null ) throw error;
    return screenArray.iterator();
  }
}
