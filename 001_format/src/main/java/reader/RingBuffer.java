package reader;

public class RingBuffer {

  private Object[] items;
  private int start = 0;
  private int count = 0;
  
  public RingBuffer( int capacity ) {
    items = new Object[ capacity ];
  }

  public int size() { return count; }
  public void clear() {
    start = 0;
    count = 0;
    // Slots are nulled so that cleared items are not kept referenced.
    for( int i = 0; i < items.length; i++ ) items[i] = null;
  }

  /** Gets the item at index index. If index is out of range, throws. 
    * Returns null means the index is within range, but the index hasn't
    * been initialized. */
  public Object get( int index )
  throws ArrayIndexOutOfBoundsException {
    return items[ toSlot(index) ];
  }

  /** Adds to the end of the ring buffer. If full, overwrites the first item,
    * moves start to the next item and returns the overwritten item. */
  public Object addLast( Object item )
  throws ArrayIndexOutOfBoundsException {
    
    Object result = null;

    if( count < items.length   ) {
      // toSlot(count) is the first free slot after the last item.
      items[ toSlot(count) ] = item;
      count = count + 1;
    } else {
      // When full, toSlot(count) wraps to the start slot, which holds the oldest item.
      result = items[ toSlot(count) ];
      items[ toSlot(count) ] = item;
      start = next( start );
    }

    return result;

  }

  /** Adds to beginning of ring buffer, moving start to previous item. If full,
    * returns the overwritten item. */
  public Object addFirst( Object item ) {

    Object result = null;

    if( count < items.length ) {
      start = previous( start );
      items[ start ] = item;
      count = count + 1;
    } else {
      // When full, start steps back onto the newest item's slot, and that item is overwritten and
      // returned.
      start = previous( start );
      result = items[ start ];
      items[ start ] = item;
    }

    return result;

  }

  /** Slot converter. */
  private int toSlot( int index )
  throws ArrayIndexOutOfBoundsException {
    // index == count is accepted, so addLast can address the slot just past the end.
    if( index <= count && index >= 0 ) {
      if( start + index < items.length ) {
        return start + index;
      } else {
        // Wraps around. Example: capacity 12, start 5, index 9 gives 9 - 7 = slot 2.
        return index - (items.length - start );
      }
    } else {
      throw new ArrayIndexOutOfBoundsException( "index " + index + " is out of bounds, buffer size is " + count );
    }
  }

  /** Forward index. */
  private int next( int in ) {
    in++;
    if( in < items.length ) return in;
    else return 0;
  }

  /** Backward index. */
  private int previous( int in ) {
    in--;
    if( in  < 0 ) return items.length - 1;
    else return in;
  }

}
