/*
 * Reads a resource bundle that lists size pairs of id_i and content_i. It returns them as a map
 * from id to content, sorted by id.
 */
package util;

import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

public class PropertyToHash {

  public static Map getHash( String property ) throws Exception {

    Map result = new TreeMap();

    ResourceBundle p = ResourceBundle.getBundle( property );

    int size = Integer.parseInt( p.getString( "size" ) );
    for( int i = 0; i < size; i++ ) {
      // A repeated id keeps the later content. A missing key throws MissingResourceException.
      result.put( p.getString( "id_" + i ), p.getString( "content_" + i ) );
    }

    return result;

  }

}
