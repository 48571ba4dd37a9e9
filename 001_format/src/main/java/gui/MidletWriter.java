package gui;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.Deflater;

import util.MidletClassBuilder;
import util.PatchClass;
import util.PhoneKeymap;
import util.PluginKeymap;
import util.PluginStrings;

/**
 * Builds the JAR and JAD for a set of books. Books are numbered from 1 in collection order. That
 * number ties together midlet/ReaderN.class, the bookN/ entries and the MIDlet-N and Total-Pages-N
 * keys of the JAD.
 */
public class MidletWriter {
	private static final String MANIFEST_VERSION = "1.0";
	private static final int BYTES_PER_CHUNK = 0x1000; // 4k
	
	Collection midlets;
	ResourceBundle defaultConfig;
	Map fontMap;
	MidletClassBuilder midletClassBuilder;
	private PhoneKeymap phoneKeymap;
	private String[] pluginList;

	/**
	 * Generate JAR and JAD files.
	 * 
	 * @param config ResourceBundle holding configuration data
	 * @param midlets Collection of Entry objects
	 * @throws Exception
	 */
	public MidletWriter(ResourceBundle config, Collection midlets) throws Exception {
		this.midlets = midlets;
		defaultConfig = config;
		fontMap = new Hashtable();
		phoneKeymap = new PhoneKeymap(config);
		midletClassBuilder = new MidletClassBuilder();
		// Names are trimmed, so "a, b" gives "a" and "b". The pager plugin is always written on
		// top of this list.
		pluginList = defaultConfig.getString("PLUGIN_LIST").split(",");
		for (int i = 0; i < pluginList.length; i++) {
		    pluginList[i] = pluginList[i].trim();
		}
	}

	/**
	 * Write a JAR file.
	 * 
	 * @param file
	 * @throws Exception
	 */
	public void writeJar(File file) throws Exception {
		// manifest
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, MANIFEST_VERSION);
		JarInputStream jis = new JarInputStream(new FileInputStream(defaultConfig.getString("RESOURCE_JAR_FILE")));
		JarOutputStream jos = null;
		try {
			jos = new JarOutputStream(new FileOutputStream(file), manifest);
			if (defaultConfig.getString("COMPRESSION_LEVEL").trim().equals("NONE")) {
				jos.setLevel(Deflater.NO_COMPRESSION);
			}
			// This must run before writeCode, which copies only the font files whose names are in
			// fontMap.
			buildMaps();

			// write code (created on beforehand) and fonts
			writeCode(jis, jos);
			// assemble plugin resources and classes and write them to the JAR
			writePlugin(jos, "pager");
			for (int i = 0; i < pluginList.length; i++) {
			    writePlugin(jos, pluginList[i]);
			}
			// write class files and books
			Iterator itr = midlets.iterator();
			int i = 1;
			while (itr.hasNext()) {
				Entry entry = (Entry)itr.next();
				writeMidletClass(jos, entry, i);
				writeBook(jos, entry, i);
				i++;
			}
			jos.flush();
		} finally {
			// Closing finishes the archive, after a failure too, and releases both files. writeJad
			// takes MIDlet-Jar-Size from the file length, so it has to run after this.
			jis.close();
			if (jos != null) jos.close();
		}
	}
	
	/**
	 * Write a JAD file.
	 * 
	 * @param file
	 * @param jar
	 * @param projectName
	 * @throws Exception
	 */
	public void writeJad(File file, File jar, String projectName) throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(file));
		// JAD attributes, with no blank lines: a JAD is read like a manifest, where a blank line
		// starts a new section
		out.println("MIDlet-Version: 1.0");
		out.println("Manifest-Version: 1.0");
		out.println("MIDlet-Jar-Size: " + jar.length());
		out.println("MIDlet-Jar-URL: " + jar.getName());
		out.println("MIDlet-Name: " + projectName);
		out.println("MIDlet-Vendor: Sample Vendor");

		// MIDlet declarations
		Iterator itr = midlets.iterator();
		int i = 1;
		while (itr.hasNext()) {
			Entry entry = (Entry)itr.next();
			// The class name midlet.ReaderN must match the entry written by writeMidletClass.
			out.println("MIDlet-" + i + ": " + entry.getName() + ", , midlet.Reader" + i);
			out.println("Total-Pages-" + i + ": " + entry.getScreenCount());
			out.println("Font-Name-" + i + ": " + entry.getConfig().getFontName());
			out.println("Line-Spacing-" + i + ": " + entry.getConfig().getLineSpacing());
			i++;
		}

		// plugins
        // The pager is always Plugin-0 and the listed plugins follow from 1, so the count is one
        // more than the list. With PLUGIN_LIST "a, b" this gives Plugin-1: a, Plugin-2: b and
        // Plugin-Count: 3.
        out.println("Plugin-0: pager");
    		for (int j = 0; j < pluginList.length; j++) {
    		    out.println("Plugin-" + (j+1) + ": " + pluginList[j]);
    		}
	    	out.println("Plugin-Count: " + (pluginList.length+1));

		out.close();
	}

	/**
	 * Grab the pre-made code up from another JAR file.
	 * 
	 * @param jis jar input stream to grab stuff from
	 * @param jos jar output stream to write stuff to
	 * @throws Exception
	 */
	private void writeCode(JarInputStream jis, JarOutputStream jos) throws Exception {
		JarEntry je = null;
		while ((je = jis.getNextJarEntry()) != null) {
			String entryName = je.getName();
			// copy only the needed entries
			if (entryName.startsWith("reader/")
					|| entryName.startsWith("font/")
					|| entryName.startsWith("platform/siemens/")) {
				jos.putNextEntry((JarEntry)je.clone());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				BufferedInputStream bis = new BufferedInputStream(jis);
				int read;
				while ((read = bis.read()) != -1) {
					baos.write(read);
				}
				byte[] buf = baos.toByteArray();
				jos.write(buf, 0, buf.length);
			}
		}
		// write fonts
		String fontDirName = defaultConfig.getString("FONT_DIRECTORY") + "/";
		File fontDir = new File(fontDirName);
		// listFiles returns null if FONT_DIRECTORY is not a directory, and the loop then throws a
		// NullPointerException.
		File[] fontList = fontDir.listFiles();
		for (int i = 0; i < fontList.length; i++) {
			String fontName = fontList[i].getName();
			// Font files are named as the font plus a chunk number, so dropping the last digits
			// turns "Serif0" and "Serif12" into "Serif". A font's own name may end in a digit, so
			// each shorter name is tried.
			String baseName = fontName;
			boolean used = false;
			while (!used && baseName.length() > 1 && Character.isDigit(baseName.charAt(baseName.length() - 1))) {
				baseName = baseName.substring(0, baseName.length() - 1);
				used = fontMap.containsKey(baseName);
			}
			if (used) {
				jos.putNextEntry(new JarEntry("fonts/" + fontName));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fontDirName + fontName));
				int read;
				while ((read = bis.read()) != -1) {
					baos.write(read);
				}
				bis.close();
				byte[] buf = baos.toByteArray();
				jos.write(buf, 0, buf.length);
			}
		}
	}

	/**
	 * Generate a new MIDlet subclass and write it to the JAR, named
	 * "midlet/ReaderX.class".
	 * 
	 * @param jos jar output stream to write to
	 * @param entry Entry object holding information about the book
	 * @throws Exception
	 */
	private void writeMidletClass(JarOutputStream jos, Entry entry, int i) throws Exception {
		jos.putNextEntry(new JarEntry("midlet/Reader" + i + ".class"));
		byte[] buf = midletClassBuilder.buildClass(
			i,
			midlets.size(),
			entry.getName(),
			entry.getConfig().getFontName(),
			entry.getConfig().getLineSpacing(),
			entry.getScreenCount());
		jos.write(buf, 0, buf.length);
	}

	/**
	 * Write the book data files to the JAR.
	 * 
	 * @param jos
	 * @param entry
	 * @throws Exception
	 */
	private void writeBook(JarOutputStream jos, Entry entry, int bookId) throws Exception {
		String encoding = entry.getConfig().getFont().getEncoding();
		// For each chunk, this holds the number of screens written up to and including it.
		Stack index = new Stack();
		String basename = "book" + bookId + "/";
		Iterator itr = entry.getBookIterator();
		int i = 0;
		int chunk = 0;
		while (itr.hasNext()) {
			jos.putNextEntry(new JarEntry(basename + chunk));
			// A new stream per chunk restarts size() at zero, so the limit below applies to each
			// chunk rather than to the whole book.
			DataOutputStream dos = new DataOutputStream(jos);
			while (itr.hasNext()) {
				byte[] screen = ((String)itr.next()).getBytes(encoding);
				// The length prefix is an unsigned 16-bit value, so a screen must encode to fewer
				// than 65536 bytes.
				dos.writeChar((char)screen.length);
				dos.write(screen);
				i++;
				// The size is tested after the write, so a chunk holds at least one screen and can
				// exceed 4096 bytes by up to one screen.
				if (dos.size() >= BYTES_PER_CHUNK) {
					break;
				}
			}
			index.push(new Integer(i));
			chunk++;
		}
		// write the jump table here
		jos.putNextEntry(new JarEntry(basename + "index"));
		DataOutputStream dos = new DataOutputStream(jos);
		// The jump table holds the chunk count, then the cumulative screen counts, each as 16
		// bits. Chunks ending after screens 30, 58 and 71 give 3, 30, 58, 71. A book with no
		// screens gives just 0.
		dos.writeChar((char)index.size());
		for (int j = 0; j < index.size(); j++) {
			dos.writeChar((char)((Integer)index.elementAt(j)).intValue());
		}
	}

	/**
	 * Write a plugin to the JAR.
	 * 
	 * @param jos the jar output stream to write to
	 * @param name the base name of the plugin
	 * @throws Exception
	 */
	private void writePlugin(JarOutputStream jos, String name) throws Exception {
		PhoneKeymap phoneKeymap = new PhoneKeymap(defaultConfig);
		PluginKeymap pluginKeymap = new PluginKeymap(name, phoneKeymap, defaultConfig);
		PluginStrings pluginStrings = new PluginStrings(name, defaultConfig);

        String pluginDir = defaultConfig.getString("PLUGIN_DIR");
		JarFile jarFile = new JarFile(pluginDir + "/" + name + ".jar");

		Enumeration entries = jarFile.entries();
		while (entries.hasMoreElements()) {
			JarEntry jarEntry = (JarEntry)entries.nextElement();
			String entryName = jarEntry.getName();
			// This is a prefix match, so entries of any plugin whose name starts with this one are
			// copied too.
			if (entryName.startsWith("plugin/" + name)) {
				jos.putNextEntry(new JarEntry(jarEntry.getName()));
				ByteArrayOutputStream os =
					   new ByteArrayOutputStream();
				InputStream is = jarFile.getInputStream(jarEntry);
				byte[] buffer;
				// patch class if necessary
				if (!entryName.endsWith(".class")) {
					int read;
					while ((read = is.read()) != -1) {
						os.write(read);
					}
					buffer = os.toByteArray();
				} else {
					// Class files get the plugin's strings and then its key map patched in. Other
					// entries are copied byte for byte.
					PatchClass patchClass = new PatchClass(is);
					patchClass.patch(pluginStrings);
					patchClass.patch(pluginKeymap);
					buffer = patchClass.dump();
				}
				is.close();
				jos.write(buffer, 0, buffer.length);
			}
		}
		jarFile.close();
	}

	/**
	 * Rebuild font maps as necessary.
	 * 
	 * @throws Exception
	 */
	private void buildMaps() throws Exception {
		Iterator i = midlets.iterator();
		while (i.hasNext()) {
		    Entry entry = (Entry)i.next();
			entry.getBookIterator();
			// fontMap is used as a set: key and value are both the font name, duplicates collapse,
			// and only the keys are read.
			fontMap.put(entry.getFontName(), entry.getFontName());
		}
	}
}
