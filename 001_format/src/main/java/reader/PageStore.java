package reader;

import java.io.DataInputStream;

/**
 * Reads a book's screens from the MIDlet jar as MidletWriter writes them: /book<id>/index holds
 * the chunk count and the running screen count after each chunk, and each chunk /book<id>/<n>
 * holds screens as a 16-bit length followed by their bytes.
 */
public class PageStore {
	private String book;
	private int[] index;

	public void openBook(String id) throws Exception {
		book = "/book" + id + "/";
		DataInputStream in = open("index");
		index = new int[in.readChar()];
		for (int i = 0; i < index.length; i++) {
			index[i] = in.readChar();
		}
		in.close();
	}

	public int getPageCount() {
		return index.length == 0 ? 0 : index[index.length - 1];
	}

	public byte[] getPageBytes(int page) throws Exception {
		int chunk = 0;
		while (index[chunk] <= page) {
			chunk++;
		}
		DataInputStream in = open(Integer.toString(chunk));
		// Skips the screens of this chunk that come before the page.
		for (int i = (chunk == 0 ? 0 : index[chunk - 1]); i < page; i++) {
			in.skipBytes(in.readChar());
		}
		byte[] bytes = new byte[in.readChar()];
		in.readFully(bytes);
		in.close();
		return bytes;
	}

	private DataInputStream open(String name) {
		return new DataInputStream(getClass().getResourceAsStream(book + name));
	}
}
