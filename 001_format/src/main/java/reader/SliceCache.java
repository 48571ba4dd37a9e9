package reader;

import font.FontRenderer;

import java.util.Stack;

/** Manages a dynamically updated cache of rendered pages. The cache keeps up to
  * 12 pages in memory at any one time. It uses a background thread to render
  * pages in expectation of future movement from page to page. When the current
  * page is set, the cache is reset and rebuilt around that page. */
public class SliceCache extends Thread {

  /* Main loop state. */
  private boolean running = true;
  /**
   * Starts paused, so the background thread renders nothing until setCurrentPage first places the
   * window.
   */
  private boolean paused = true;
  private int currentPage;

  /* Threading shared state. Caution: assume no explicit synchronization unless
    justification given for each. */
  private FontRenderer fontRenderer;                                            // Synchronization justification: synchronize on FontRenderer to guarantee single thread access.
  private SliceWindow window = new SliceWindow(this);                           // Synchronization justification: synchronize on SliceWindow to guarantee single thread access.
  private SliceStack recycled = new SliceStack();                               // Synchronization justification: used only while holding the SliceWindow or FontRenderer lock.
  private PageStore pageStore;

  public SliceCache() {
  }

  /** Sets font renderer used to render slices. */
  public void setFontRenderer( FontRenderer fontRenderer ) {
    this.fontRenderer = fontRenderer;
  }

  /** Sets page store that supplies page data. */
  public void setPageStore( PageStore pageStore ) {
    this.pageStore = pageStore;
  }

  /** Suspends background caching, invalidates current cache. */
  public void pause() {
    // Pausing and clearing happen under one lock, so the loader never sees an unpaused, emptied
    // window.
    synchronized( window ) {
      paused = true;
      window.reset( null, 0 );
    }
  }

  /** Forces the cache to rebuild around page. */
  public void setCurrentPage( int newPage ) {
    // Pausing first stops the loader from adding slices around the old page while the new one
    // renders.
    pause();
    // Rendered outside the window lock, so getSlice callers and the loader are not blocked during
    // the render.
    Slice newSlice = renderPage( newPage );
    synchronized( window ) {
      window.reset( newSlice, newPage );
      currentPage = newPage;
      paused = false;
      // Wakes both the loader, to fill around the new page, and any getSlice caller waiting for a
      // page.
      window.notifyAll();
    }
  }
  

  /** Gets the current page of this cache. */
  public int getCurrentPage() {
    return currentPage;
  }

  /** Gets the Slice of the current page, waiting until it is cached. */
  public Slice getCurrentSlice() {
    return getSlice( currentPage );
  }

  /** Moves to the next page and returns its Slice. Returns null if the
    * current page is already the last page. */
  public Slice getNextSlice( ) {
    // Pages run from 0 to getPageCount() - 1.
    if( currentPage < pageStore.getPageCount() - 1 ) {
      currentPage = currentPage + 1;
      return getSlice( currentPage );
    }
    return null;
  }

  /** Moves to the previous page and returns its Slice. Returns null if the
    * current page is already the first page. */
  public Slice getPreviousSlice( ) {
    if( currentPage > 0 ) {
      currentPage = currentPage - 1;
      return getSlice( currentPage );
    } else {
      return null;
    }
  }

  /** Gets the Slice at page. If the slice is not in the cache, waits to create
    * it. */
  private Slice getSlice( int page ) {

    synchronized( window ) {

      /** Wait until page gets cached. */
      while( !window.contains(page) ) {
        try {
          window.wait();
        } catch( Exception e ) {}
      }

      // seek below moves the window's current position, so the loader is woken to prefetch around
      // it.
      window.notifyAll();
      // Returns null if the render of this page failed, since failed renders are stored as null.
      return window.seek( page );

    }

  }

  /** Main loop. Keeps the cache current. */
  public void run() {

    while( running ) {

      /* Set this flag if a slice was rendered in this iteration of the loop.
        If flag is false at the bottom, the thread waits to be notified. */
      boolean loopAction = false;

      /* Render slice after end of Window. */
      {
        // -1 means the window is full ahead of the current page, or caching is paused.
        int pageAfterWindow = -1;
        synchronized( window ) { if( !paused ) pageAfterWindow = window.pageAfterWindow(); }
        // Rendered outside the window lock. The page is then checked again under the lock, because
        // setCurrentPage or a seek may have moved the window in the meantime.
        if( pageAfterWindow >= 0 && pageAfterWindow < pageStore.getPageCount() ) {
          Slice slice = renderPage( pageAfterWindow );
          synchronized( window ) {
            // A slice rendered for a window that has since moved or paused is not added.
            if( !paused && window.pageAfterWindow() == pageAfterWindow ) {
              window.append( slice );
            }
            loopAction = true;
          }

        }
      }

      /* Give notifies a chance to land. */
      synchronized( window ) { window.notifyAll(); try { window.wait( 10 ); } catch( Exception e ) {} }

      /* Render slice before beginning of Window. */
      {
        int pageBeforeWindow = -1;
        synchronized( window ) { if( !paused ) pageBeforeWindow = window.pageBeforeWindow(); }
        // This also skips pages before 0 at the start of the book.
        if( pageBeforeWindow >= 0 ) {
          Slice slice = renderPage( pageBeforeWindow );
          synchronized( window ) {
            if( !paused && window.pageBeforeWindow() == pageBeforeWindow ) {
              window.prepend( slice );
            }
            loopAction = true;
          }
        }
      }

      /* Give notifies a chance to land. */
      synchronized( window ) { window.notifyAll(); try { window.wait( 10 ); } catch( Exception e ) {} }

      /* If no slice was rendered, or caching is paused, collect garbage and
         wait to be notified that a slice must be refreshed. */
      if( !loopAction || paused ) {
        // Blocks until setCurrentPage or getSlice notifies, because the window is full on both
        // sides or caching is paused.
        System.gc();
        synchronized( window ) { try { window.wait(); } catch( Exception e ) {} }
      }

    }

  }

  /** Renders a single slice of the specified page. Uses a recycled slice to
    * render if one is available. */
  private Slice renderPage( int page ) {
    Slice renderedSlice = null;
    synchronized( fontRenderer ) {
      try {
        // Reusing a slice released by the window avoids allocating a new one for each page.
        if( !recycled.isEmpty() ) {
          renderedSlice = fontRenderer.render( pageStore.getPageBytes(page), recycled.pop() );
        } else {
          renderedSlice = fontRenderer.render( pageStore.getPageBytes(page) );
        }
      } catch( Exception e ) {}          // Catching all -> a failed render yields null instead of ending the thread.
    }
    return renderedSlice;
  }

  private static class SliceWindow {

    int offset;
    int basePage;
    RingBuffer buffer;
    private final SliceCache cache;

    SliceWindow( SliceCache cache ) {
      this.cache = cache;
      // 12 slots: at most 3 before the current page and 7 from it onward are requested, so the
      // limits on pageBeforeWindow and pageAfterWindow keep the window within the buffer.
      buffer = new RingBuffer( 12 );
    }

    /** Recycles all cached Slices, empties the buffer and restarts it at page
      * holding slice. */
    void reset( Slice slice, int page ) {
      // Every cached slice is handed to the recycle stack before the buffer is cleared.
      for( int i = 0; i < buffer.size(); i++ ) {
        Slice recycledSlice = (Slice) buffer.get( i );
        if( recycledSlice != null ) cache.recycled.push( recycledSlice );
      }
      buffer.clear();
      offset = 0;
      basePage = page;
      buffer.addLast( slice );
    }

    /** Appends a slice to the end of the window. */
    void append( Slice slice ) {
      // When full, the oldest slot is dropped, even one holding null from a failed render, and
      // every index shifts down by one, so offset follows the current page.
      int size = buffer.size();
      Slice recycledSlice = (Slice) buffer.addLast( slice );
      if( buffer.size() == size ) offset = offset - 1;
      if( recycledSlice != null ) cache.recycled.push( recycledSlice );
    }

    /** Adds a slice at the beginning of the window. */
    void prepend( Slice slice ) {
      Slice recycledSlice = (Slice) buffer.addFirst( slice );
      if( recycledSlice != null ) cache.recycled.push( recycledSlice );
      // Indices always shift up by one, whether or not the buffer was full.
      offset = offset + 1;
    }

    /** Computes what page is immediately before the beginning of the buffer,
      * or returns -1 if the buffer is already thought to be full. */
    int pageBeforeWindow( ) {
      // offset is the current page's index, so this prefetches at most 3 pages before it. Example:
      // basePage 10, offset 2 gives page 7.
      if( offset < 3 ) {
        return basePage - offset - 1;
      } else {
        return -1;
      }
    }

    /** Computes what page is immediately after the end of the buffer, or
      * returns -1 if the buffer is already thought to be full. */
    int pageAfterWindow( ) {
      // size - offset counts the slots from the current page to the end. Example: basePage 5,
      // offset 0, size 1 gives page 6.
      if( buffer.size() - offset < 7 ) {
        return buffer.size() - offset + basePage;
      } else {
        return -1;
      }
    }

    /** Gets the Slice corresponding to page from the cache. */
    Slice seek( int page ) {
      try {
        int index = toIndex( page );
        Slice slice = (Slice) buffer.get( index );
        // Makes page the new current page, so later prefetching centres on it.
        this.offset = index;
        this.basePage = page;
        return slice;
      } catch( Exception e ) {
        System.out.println( "Exception getSlice(): " + e.getMessage() );
        return null;
      }
    }

    /** Returns true if page is already cached. */
    boolean contains( int page ) {
      if( toIndex(page)  >= 0 &&
          toIndex(page)   < buffer.size() &&
          buffer.size()  >  0 ) {
        return true;
      } else {
        return false;
      }
    }

    /** Converts page to array index based on current cache offset. */
    int toIndex( int page ) {
      // Example: basePage 10, offset 2 maps page 9 to index 1.
      return page - basePage + offset;
    }

  }

  /** Stack of Slices kept for reuse by the renderer. */
  private static class SliceStack {

    Stack stack;

    SliceStack( ) {
      stack = new Stack();
    }

    void push( Slice slice ) {
      stack.push( slice );
    }

    Slice pop( ) {
      return (Slice)stack.pop();
    }

    boolean isEmpty( ) {
      return stack.empty();
    }

  }

}
