package reader;

// a slice is a block of rendered text
// - height, width in pixels
// - actual pixel data in image obj
public class Slice {
	/**
	 * Both renderers store a byte[] here, and callers cast it back.
	 */
	public Object image;
	public int height;
	public int width;
}
