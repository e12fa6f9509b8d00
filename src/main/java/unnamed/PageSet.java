/*
 * Stores one menu page in eight SlotTable slots: an int[10] header, per-entry row arrays,
 * per-entry values and targets, two soft-key names, labels and user data. The header holds the
 * page id (0), kind (1), current entry (2), the two name targets (3, 4), anchor and limit (5, 6)
 * and a scroll position (7) counting rows before the current entry. Kind 2 pages scroll one row at
 * a time instead of stepping entries.
 */
package unnamed;

public final class PageSet extends SlotTable {

    public PageSet() {
        super(8);
        // Slot 0: header (int[10], zero-init from JVM)
        set(0, new int[10]);
    }

    public final void allocate(int pageCount) {
        // Slot 1: page data (char[][] per page)
        set(1, new char[pageCount][0][0]);
        // Slot 2: one int value per page
        set(2, new int[pageCount]);
        // Slot 3: per-page index (pre-filled with -1)
        int[] lineIdx = new int[pageCount];
        for (int i = 0; i < pageCount; i++) lineIdx[i] = -1;
        set(3, lineIdx);
    }

    public final int[] getHeader() {
        return (int[]) get(0);
    }

    public final void setLineIndex(int page, int value) {
        ((int[]) get(3))[page] = value;
    }

    public final int[] getLineIndices() {
        return (int[]) get(3);
    }

    public final void setPage(int page, char[][] lines, int lineOffset) {
        char[][][] pages = (char[][][]) get(1);
        pages[page] = lines;
        int[] offsets = (int[]) get(2);
        offsets[page] = lineOffset;
    }

    public final void setLabels(char[][] labels) { set(6, labels); }
    public final char[][] getLabels() { return (char[][]) get(6); }

    public final void setFirstName(char[] name, int value) {
        getHeader()[3] = value;
        set(4, name);
    }

    public final char[] getFirstName() { return (char[]) get(4); }

    public final void setSecondName(char[] name, int value) {
        getHeader()[4] = value;
        set(5, name);
    }

    public final char[] getSecondName() { return (char[]) get(5); }

    /**
     * Compares by reference, not content, so only the stored arrays match; a null name matches an
     * unset first name.
     */
    public final int indexOfName(char[] name) {
        int[] hdr = getHeader();
        Object name1 = get(4);
        Object name2 = get(5);
        if (name1 == name) return hdr[3];
        if (name2 == name) return hdr[4];
        return -3;
    }

    public final void setAnchor(int value) { getHeader()[5] = value; }
    public final int getAnchor() { return getHeader()[5]; }

    public final void setLimit(int value) { getHeader()[6] = value; }
    public final int getLimit() { return getHeader()[6]; }

    public final void setKind(int value) { getHeader()[1] = value; }
    /**
     * getKind keeps the low 10 bits, but the kind 2 checks below compare the full slot 1 value.
     */
    public final int getKind() { return getHeader()[1] & 0x3ff; }
    public final int getFlags() { return getHeader()[1]; }

    public final int getCapacity() { return getHeader()[0]; }

    public final int getPageIndex() { return getHeader()[2]; }

    public final void setPageIndex(int value) {
        int[] hdr = getHeader();
        hdr[2] = value;
        if (hdr[1] != 2) {
            hdr[7] = countCharsUpTo(hdr[2]);
        }
    }

    public final int getCurrentLine() {
        return ((int[]) get(2))[getPageIndex()];
    }
    public final char[][][] getPages() { return (char[][][]) get(1); }
    public final Object getUserData() { return get(7); }
    public final void setUserData(Object value) { set(7, value); }
    /**
     * Reads slot 2, the per-entry value, not the targets in slot 3.
     */
    public final int getLineIndex(int page) { return ((int[]) get(2))[page]; }
    public final int getScroll() { return getHeader()[7]; }
    public final int getTotalChars() { return countCharsUpTo(getPages().length); }

    /**
     * Sums row counts, not characters: entries with 2, 3 and 1 rows give 5 for count 2.
     */
    private int countCharsUpTo(int count) {
        char[][][] pages = getPages();
        int total = 0;
        for (int i = 0; i < count; i++) {
            total += pages[i].length;
        }
        return total;
    }

    public final void nextPage() {
        char[][][] pages = getPages();
        int[] hdr = getHeader();
        int current = hdr[2];
        if (hdr[1] != 2) {
            // Wraps from the last entry to 0.
            current = (current + 1 >= pages.length) ? 0 : current + 1;
            hdr[2] = current;
            hdr[7] = countCharsUpTo(current);
        } else {
            int total = getTotalChars();
            // Clamped to the last row; on kind 2 the entry index in hdr[2] is left unchanged.
            hdr[7] = Math.min(total - 1, hdr[7] + 1);
        }
    }

    public final void prevPage() {
        char[][][] pages = getPages();
        int[] hdr = getHeader();
        int current = hdr[2];
        if (hdr[1] != 2) {
            // At entry 0 this starts from length, so the decrement lands on the last entry.
            current = (current - 1 < 0) ? pages.length : current;
            current--;
            hdr[2] = current;
            hdr[7] = countCharsUpTo(current);
        } else {
            hdr[7] = Math.max(0, hdr[7] - 1);
        }
    }

    public final void reset() {
        int[] hdr = getHeader();
        hdr[2] = 0;
        hdr[7] = 0;
    }
}
