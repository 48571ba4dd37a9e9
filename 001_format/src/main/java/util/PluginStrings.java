/*
 * Builds the plugin's string table from three property files in the jar PLUGIN_DIR/pluginName.jar:
 * a generic file, one for the phone make and one for make plus model. Make and model come from the
 * lowercased PHONE_ID, so ABC_X1 selects strings_abc and strings_abc_x1.
 */
package util;

import java.util.ResourceBundle;

import util.property.JarPropertyMap;
import util.property.PropertyMap;

/** Plugin strings combined from the generic, make and model string files in
  * the plugin jar. */
public class PluginStrings extends PropertyMap {

  public PluginStrings( String pluginName, ResourceBundle defaultConfig )
  throws Exception {

    setName( "pluginStrings" );

    // Phone throws when PHONE_ID contains no underscore, so in that case no jar file is read.
    Phone phone = new Phone( defaultConfig );

    String pluginDir = defaultConfig.getString( "PLUGIN_DIR" );
    String jarFileName = pluginDir + "/" + pluginName + ".jar";

    PropertyMap genericStrings = new JarPropertyMap( jarFileName, "properties.strings" );
    PropertyMap makeStrings = new JarPropertyMap( jarFileName, "properties.strings_" + phone.getMake() );
    PropertyMap modelStrings = new JarPropertyMap( jarFileName, "properties.strings_" + phone.getMake() + "_" + phone.getModel() );

    add( genericStrings );
    add( makeStrings );
    add( modelStrings );

  }

}
