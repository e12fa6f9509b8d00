package unnamed;

// The soft-key labels 0-8: a view on text bank 3.
public final class TextTable {

    /**
     * Loads bank 3 on first use; i is the label's text number.
     */
    public static char[] get(int i) {
        TextResources.loadText(3);
        return TextResources.getText(3 << 16 | i);
    }
}
