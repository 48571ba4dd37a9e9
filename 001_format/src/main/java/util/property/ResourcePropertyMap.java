package util.property;

import java.io.InputStream;
import java.util.HashMap;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/** A property map loaded from a resource bundle */
public class ResourcePropertyMap extends PropertyMap
{
	private static final Logger logger = Logger.getLogger("util.ResourcePropertyMap");

	/** Constructs a new PropertyMap from a ResourceBundle
	* @param res the ResourceBundle to  load
	*/
	public ResourcePropertyMap(ResourceBundle res)
	{
		// Each constructor starts from a new map, replacing the one set by the superclass.
		properties = new HashMap();
		add(res);
	}

	/** Constructs a new PropertyMap from a properties InputStream
	* @param is the InputStream to  load
	*/
	public ResourcePropertyMap(InputStream is) throws Exception
	{
		properties = new HashMap();
		add(new PropertyResourceBundle(is));
	}

	/** Constructs a new PropertyMap from the resource bundle with the given name,
	* using the default locale
	* @param name the name of the property file
	*/
	public ResourcePropertyMap(String name)
	{
		properties = new HashMap();
		// getBundle uses the default locale, includes keys from parent bundles, and throws if no
		// bundle is found.
		add(ResourceBundle.getBundle(name));
	}
}
