package util;

import java.util.ResourceBundle;

import util.property.PropertyMap;
import util.property.ResourcePropertyMap;

/** Phone key mappings combined from the generic, make and model resource
  * files of the configured phone. */
public class PhoneKeymap extends PropertyMap {

  public PhoneKeymap( ResourceBundle defaultConfig )
  throws Exception {

    setName( "phoneKeymap" );

    Phone phone = new Phone( defaultConfig );

    // Example: make "abc", model "x1" reads properties.phone.abc and properties.phone.abc_x1.
    ResourcePropertyMap genericKeys = new ResourcePropertyMap( "properties.phone.generic" );
    ResourcePropertyMap makeKeys = new ResourcePropertyMap( "properties.phone." + phone.getMake() );
    ResourcePropertyMap modelKeys = new ResourcePropertyMap( "properties.phone." + phone.getMake() + "_" + phone.getModel() );

    // Added in order from most general to most specific.
    add( genericKeys );
    add( makeKeys );
    add( modelKeys );
  }

}
