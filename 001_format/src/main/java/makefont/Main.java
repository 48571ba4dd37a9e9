/*
 * Command-line font converter: it loads the configuration named by the properties.Main bundle and
 * turns a .pft font, or each font packed in a .pdb file, into chunk files written by
 * ConvertToChunks into FONT_DIRECTORY, the folder MidletWriter later copies fonts from.
 */
package makefont;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import makefont.pdb.NamedByteArrayOutputStream;
import makefont.pdb.PDBFile;

public class Main {

	ResourceBundle defaultConfig;
	

	public Main () throws Exception {
        // Set before getBundle so that the bundle lookup tries the Russian variant of
        // properties.Main first.
        Locale.setDefault (new Locale ("ru"));

	    ResourceBundle properties = ResourceBundle.getBundle("properties.Main");
        FileInputStream config = new FileInputStream (properties.getString ("config_file_name"));
        defaultConfig = new PropertyResourceBundle (config);
        config.close ();
	}

	public static void main (String[] args) throws Exception {

        if (args.length != 1)
        {
            System.out.println ("must provide .pdb or .ptf file name");
            return;
        }
		Main main = new Main ();

		if (args[0].toLowerCase().endsWith (".pdb"))
		    main.processPdbFile (args[0]);
		else if (args[0].toLowerCase().endsWith (".pft"))
		    main.processPftFile (args[0]);
		else
			System.out.println ("Unknown file extension, must be .pdb or .pft");
	}

	public void processPdbFile (String fileName) throws Exception {

		PDBFile pdbFile = new PDBFile (fileName);

		NamedByteArrayOutputStream[] result = pdbFile.getResult();
		for (int i=0; i<result.length; i++)
		{
			// ConvertToChunks reads from a file, so each extracted font is first written to a
			// temporary file, removed when the JVM exits, and converted under the name PDBFile
			// gave it.
			File tmpFile = File.createTempFile ("font", null);
			tmpFile.deleteOnExit();
			BufferedOutputStream bos = new BufferedOutputStream (new FileOutputStream (tmpFile));
			bos.write (result[i].toByteArray());
			bos.close();

			processPftFile (tmpFile, result[i].getName());
		}
	}

	
	public void processPftFile (String fileName) throws Exception {
		File file = new File (fileName);
		// the font's name is the file's name, without its folder
		fileName = file.getName ();

		// trim extension
		if (fileName.toLowerCase().endsWith (".pft"))
			fileName = fileName.substring (0, fileName.toLowerCase().indexOf (".pft"));

		// At this point "fonts/Serif.PFT" has become "Serif", since the extension match ignores
		// case.
		processPftFile (file, fileName);
	}

	public void processPftFile (File file, String fileName) throws Exception {

		String	outputDir = defaultConfig.getString("FONT_DIRECTORY") + "/";

		ConvertToChunks convertToChunks = new ConvertToChunks (file, fileName);
		System.out.println ("writing font '" + fileName + "' to " + outputDir + fileName + "*");
		// Output files are outputDir plus the name plus a chunk number, such as Serif0 and Serif1.
		convertToChunks.writeFont (outputDir + fileName);
	}
}
