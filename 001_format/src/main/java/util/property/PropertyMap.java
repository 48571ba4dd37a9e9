package util.property;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/** This class implements a generic property set associated with its name */
public class PropertyMap
{
	/**
	 * Map for the receiver's properties.  Keys are names and values are values.
	 */
	Map properties;
	/**
	 * The property map name
	 */
	String name="unknown";
	
	private static final Logger logger = Logger.getLogger("util.PropertyMap");
	
	/** Constructs a property map
	*/
	public PropertyMap()
	{
		properties = new HashMap();
	}

	/** Sets the properties explicitly
	* @param p the new properties
	*/	
	public void setProperties(Map p)
	{
		// The given map is kept rather than copied, so later puts and adds write into the caller's
		// map.
		properties = p;
	}

	/** Sets the name of this property map
	 * @param n the name of this property map
	 */
	public void setName(String n)
	{
		name = n;
	}
	
	/** Adds the properties from a PropertyMap
	* @param m the PropertyMap to add from
	*/
	public void add(PropertyMap m)
	{
		if(m==null)return;
		Iterator i = m.getKeys();
		while(i.hasNext())
		{
			String key = (String)i.next();
			// Keys already present are overwritten by the incoming values.
			properties.put(key, m.getString(key));
			logger.finest("property map "+name+" set "+key+" to "+m.getString(key));
		}
	}

	/** Adds the properties from a ResourceBundle
	* @param r the ResourceBundle to add from
	*/
	public void add(ResourceBundle r)
	{
		if(r==null)return;
		Enumeration e = r.getKeys();
		while(e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			properties.put(key, r.getString(key));
			logger.finest("property map "+name+" set "+key+" to "+r.getString(key));
		}
	}
	
	/** Substitutes values for the keys in the map with values from the 
	* given PropertyMap
	* @param m the PropertyMap to use for the substitution
	*/
	public void substituteValues(PropertyMap m) throws Exception
	{
		if(m==null)return;
		// Each value is treated as a key into m: a value of "app.title" becomes whatever m holds
		// for "app.title".
		Iterator i = properties.keySet().iterator();

		while(i.hasNext())
		{
			String key = (String)i.next();
			String initialValue = (String)properties.get(key);
			if(initialValue == null || initialValue.length() ==0)
			{
				// A missing or empty value is only logged; the lookup and store below still run.
				logger.severe("property map "+name+" key "+key+" has no value");
			}
			
			// get the final value
			String resultValue = m.getString(initialValue);
			if(resultValue == null || resultValue.length() ==0)
			{
				logger.severe("property map "+name+" key "+key+" reference to "+initialValue+" has no value");
			}
			
			// store this reference -> result in this property set
			properties.put(key, resultValue);
			logger.finest("property map "+name+" set "+key+" that referenced "+initialValue+" to "+resultValue);
		}
	}

	/** Returns true if this PropertyMap is empty
	* @return true if no properties exist in this PropertyMap
	*/
	public boolean isEmpty()
	{
		return(properties.isEmpty());
	}

	public boolean exists(String key)
	{
		return(properties.containsKey(key));
	}

	public void putString(String key, String value)
	{
		properties.put(key, value);
	}

	public String getString(String key)
	{
		return((String)properties.get(key));
	}

	public int getInt(String key)
	{
		return(0);
	}

	public Iterator getKeys()
	{
		return(properties.keySet().iterator());
	}
}
