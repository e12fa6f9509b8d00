package unnamed;

// Small helpers for int[4] rectangles {x, y, w, h}.
public final class RectUtils {

    public static int[] newRect() {
        return new int[4];
    }

    public static int[] makeRect(int x, int y, int w, int h) {
        return new int[] {x, y, w, h};
    }

    // (x1, y1) top-left corner, (x2, y2) bottom-right corner (exclusive)
    public static boolean containsPoint(int x1, int y1, int x2, int y2, int px, int py) {
        // Half-open: a rect from 0 to 10 holds 0..9, so adjacent rects never share a point.
        return px >= x1 && px < x2 && py >= y1 && py < y2;
    }
}
