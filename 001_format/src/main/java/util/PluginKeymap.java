package util;

import java.util.ResourceBundle;

import util.property.JarPropertyMap;
import util.property.PropertyMap;

/** Plugin key mappings combined from the generic, make and model keymap files
  * in the plugin jar, with values substituted from the phone keymap. */
public class PluginKeymap extends PropertyMap {

  public PluginKeymap( String pluginName, PhoneKeymap phoneKeymap, ResourceBundle defaultConfig )
  throws Exception {

    setName( "pluginKeymap" );

    Phone phone = new Phone( defaultConfig );

    String pluginDir = defaultConfig.getString( "PLUGIN_DIR" );
    // The jar is read from PLUGIN_DIR/<pluginName>.jar.
    String jarFileName = pluginDir + "/" + pluginName + ".jar";

    PropertyMap genericKeys = new JarPropertyMap( jarFileName, "properties.keymap" );
    PropertyMap makeKeys = new JarPropertyMap( jarFileName, "properties.keymap_" + phone.getMake() );
    PropertyMap modelKeys = new JarPropertyMap( jarFileName, "properties.keymap_" + phone.getMake() + "_" + phone.getModel() );

    // Added in order from most general to most specific.
    add( genericKeys );
    add( makeKeys );
    add( modelKeys );

    // Runs after all three maps are added, so values from every level are substituted.
    substituteValues( phoneKeymap );

  }

}
