package util.property;

import java.io.InputStream;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Logger;

/** A property map loaded from a jar */
public class JarPropertyMap extends PropertyMap
{
	private static final Logger logger = Logger.getLogger("util.JarPropertyMap");
	private JarFile jarFile;

	/** Loads properties from a jar file
	* @param jarFile the jar file
	* @param name name of property file
	*/
	public JarPropertyMap(JarFile jarFile, String name) throws Exception
	{
		this.jarFile = jarFile;
		// Dotted names become jar paths, so "app.text" is looked up as "app/text".
		String resource = name.replace('.','/');
		
		// try to load extension for current language, if it exists
		String suffix = Locale.getDefault().getLanguage();
		if(suffix != null && suffix.length() > 0)
		{
			// With language "fr" this looks for "app/text_fr.properties"; if found, only that file
			// is loaded and the default file is not read underneath it.
			JarEntry je = jarFile.getJarEntry(resource+'_'+suffix+".properties");
			if(je != null)
			{
				// load property file from this entry
				add(getResource(je));
				return;
			}
		}
		
		// load default property file from this jar file
		JarEntry je = jarFile.getJarEntry(resource+".properties");
		if(je != null)
		{
			// load property file from this entry
			add(getResource(je));
			return;
		}

		// If neither entry exists, this is only logged, so the map stays empty and the constructor
		// does not fail.
		logger.severe("unable to find entry "+resource+" in "+jarFile.getName());
	}
	
	public JarPropertyMap(String jarfileName, String name) throws Exception
	{
		this(new JarFile(jarfileName), name);
		// Opened here, so closed here once the entry is read.
		jarFile.close();
	}

	private ResourceBundle getResource(JarEntry je) throws Exception
	{
		InputStream is = jarFile.getInputStream(je);
		PropertyResourceBundle prop = new PropertyResourceBundle(is);
		is.close();
		return(prop);
	}
}
