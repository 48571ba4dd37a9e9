package util;

import java.util.ResourceBundle;

/** Stores phone make and model parsed from the "PHONE_ID" value in
  * default configuration. */
public class Phone {

  private String make;
  private String model;

  public Phone( ResourceBundle defaultConfig )
  throws Exception {
    // A missing PHONE_ID key makes getString throw MissingResourceException.
    String phoneID = defaultConfig.getString( "PHONE_ID" ).toLowerCase();
    // Splits at the first '_'. Example: "Abc_X1_b" gives make "abc" and model "x1_b".
    if( phoneID.indexOf( '_' ) != -1 ) {
      make = phoneID.substring( 0, phoneID.indexOf( '_' ) );
      model = phoneID.substring( phoneID.indexOf( '_' )+1 );
    } else {
      throw new Exception( "Cannot parse phone id" );
    }
  }

  public String getModel() {
    return this.model;
  }

  public String getMake() {
    return this.make;
  }

}
