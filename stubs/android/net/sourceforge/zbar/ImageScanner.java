package net.sourceforge.zbar;

/**
 * Stand-in for the ZBar barcode reader, which no registry serves and which needs a camera that this
 * build's machines lack. It reads no image: the "decoded" text is supplied by a test
 * ({@link #setDecodedText}) or by the system property {@code zbar.decodedText}; with neither set it
 * finds no code.
 */
public class ImageScanner {

	private static String decodedText;

	/** Sets the text the next scans return; null means no code is found. */
	public static synchronized void setDecodedText(String text) {
		decodedText = text;
	}

	/** The text of the code in view, or null if none is found. */
	public synchronized String scan() {
		if (decodedText != null)
			return decodedText;
		return System.getProperty("zbar.decodedText");
	}
}
