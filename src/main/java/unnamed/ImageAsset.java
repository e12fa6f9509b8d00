package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An image of the game: wraps an lcdui Image (a null image draws nothing).
public final class ImageAsset {
    private Image image;

    public ImageAsset(String path) throws IOException {
        image = Image.createImage(path);
    }

    /**
     * img may be null; the sizes then read 0 and drawing does nothing.
     */
    public ImageAsset(Image img) {
        image = img;
    }

    public int getWidth() {
        return image == null ? 0 : image.getWidth();
    }

    public int getHeight() {
        return image == null ? 0 : image.getHeight();
    }

    public void draw(Graphics g, int x, int y) {
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // transform is a javax.microedition.lcdui.game.Sprite TRANS_* constant; the region is clipped to the image
    public void drawRegion(Graphics g, int sx, int sy, int w, int h, int transform, int x, int y) {
        if (image == null || sx < 0 || sy < 0) {
            return;
        }
        // Cut to the image edge, e.g. w 40 at sx 100 in a 120-wide image draws 20. An empty region
        // draws nothing, since lcdui drawRegion rejects regions outside the image.
        w = Math.min(w, image.getWidth() - sx);
        h = Math.min(h, image.getHeight() - sy);
        if (w > 0 && h > 0) {
            g.drawRegion(image, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
