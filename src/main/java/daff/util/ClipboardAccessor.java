/*
 * Declares getting and replacing text held on a clipboard.
 */
package daff.util;

public interface ClipboardAccessor {
	String getClipboardText();
	void setClipboardText(String s);	
}
