/*
 * Named record with chunk ID, attribute byte and a zeroed three-byte unique ID.
 */
package makefont.pdb;

class Record {
	String name;
	int localChunkID;
	byte attributes;
	byte[] uniqueID;
	
	Record(String name) {
		this.name = name;
		uniqueID = new byte[3];
	}
}
