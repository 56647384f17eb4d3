package daff.util;

import java.awt.Rectangle;
import java.io.File;

/**
 * Small static helpers shared by the other packages.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * Waits ms milliseconds, or less when the thread is interrupted.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // returns early
        }
    }

    /**
     * Creates the folders above the file at filePath, so that the file can be written.
     */
    public static void createDirs(String filePath) {
        File parent = new File(filePath).getParentFile();
        if (parent != null)
            parent.mkdirs();
    }

    /**
     * Stores the intersection of a and b in result, which may be a or b. Where they don't meet,
     * result is empty.
     */
    public static void intersection(Rectangle a, Rectangle b, Rectangle result) {
        int x1 = Math.max(a.x, b.x);
        int y1 = Math.max(a.y, b.y);
        int x2 = Math.min(a.x + a.width, b.x + b.width);
        int y2 = Math.min(a.y + a.height, b.y + b.height);
        if (x2 <= x1 || y2 <= y1)
            result.setBounds(0, 0, 0, 0);
        else
            result.setBounds(x1, y1, x2 - x1, y2 - y1);
    }
}
