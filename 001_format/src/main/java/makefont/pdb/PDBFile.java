package makefont.pdb;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.RandomAccessFile;

/**
 * A Palm database (.pdb): a 78-byte header with the database name in its first 32 bytes and the
 * record count at offset 76, then an 8-byte entry per record. Each record's data runs to the next
 * record's offset or to the end of the file.
 */
public class PDBFile {
	private static final int NAME_SIZE = 32;
	private static final int RECORD_COUNT_OFFSET = 76;

	private byte[] data;
	private Record[] records;

	public PDBFile(String fileName) throws Exception {
		RandomAccessFile file = new RandomAccessFile(fileName, "r");
		data = new byte[(int)file.length()];
		file.readFully(data);
		file.close();

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// The name is zero-terminated within its 32 bytes.
		int nameLength = 0;
		while (nameLength < NAME_SIZE && data[nameLength] != 0) {
			nameLength++;
		}
		String name = new String(data, 0, nameLength, "ISO-8859-1");
		in.skipBytes(RECORD_COUNT_OFFSET);
		records = new Record[in.readUnsignedShort()];
		for (int i = 0; i < records.length; i++) {
			records[i] = new Record(name + i);
			records[i].localChunkID = in.readInt();
			records[i].attributes = in.readByte();
			in.readFully(records[i].uniqueID);
		}
	}

	/** One stream per record, holding its bytes and named after it. */
	public NamedByteArrayOutputStream[] getResult() {
		NamedByteArrayOutputStream[] result = new NamedByteArrayOutputStream[records.length];
		for (int i = 0; i < records.length; i++) {
			int end = (i + 1 < records.length) ? records[i + 1].localChunkID : data.length;
			result[i] = new NamedByteArrayOutputStream(records[i].name);
			result[i].write(data, records[i].localChunkID, end - records[i].localChunkID);
		}
		return result;
	}
}
