/*
 * In-memory byte output stream carrying a name fixed at construction, returned unchanged by
 * getName.
 */
package makefont.pdb;

import java.io.ByteArrayOutputStream;

public class NamedByteArrayOutputStream extends ByteArrayOutputStream {
	private String name;
	
	public NamedByteArrayOutputStream(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
