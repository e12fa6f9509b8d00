/*
 * Manages the localized game texts, all in static state. readLanguages reads /lang.txt once into
 * parallel code and name lists. readBank reads one text file per bank in the chosen language into
 * a char[][] kept in banks. A text id carries the bank in its upper 16 bits and the index within
 * the bank in its lower 16. loadText must run for a bank before getText, formatText or any caller
 * reads an id from it. setLanguage rereads every loaded bank. buildText and formatText fill {k}
 * placeholders, and buildText also word-wraps the result to a pixel width.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Localized texts: languages from /lang.txt, banks from /<code><bank>.txt; text id = bank << 16 | n.
public abstract class TextResources extends BaseGameScreen {
    /**
     * Returned for missing entries and used in place of null text, so callers never receive null.
     */
    private static final char[] EMPTY = new char[0];
    private static final Hashtable banks = new Hashtable();    // Integer bank -> char[][] indexed by n
    private static Vector codes;                                // String language codes
    private static Vector names;                                // char[] language names
    /**
     * -1 and out-of-range values make readBank use language 0.
     */
    private static int current = -1;

    /**
     * Example: id 0x00030005 reads entry 5 of bank 3. An unloaded bank throws, while an index past
     * the array or a gap in it yields EMPTY.
     */
    public static char[] getText(int id) {
        char[][] texts = (char[][]) banks.get(new Integer(id >>> 16));
        if (texts == null) {
            throw new RuntimeException("text bank " + (id >>> 16) + " not loaded");
        }
        int n = id & 0xFFFF;
        return (n < texts.length && texts[n] != null) ? texts[n] : EMPTY;
    }

    /**
     * The bank's presence in banks is the loaded mark. If the file is missing, nothing is stored,
     * so getText still throws and every later call tries the file again.
     */
    public static void loadText(int bank) {
        if (banks.get(new Integer(bank)) == null) {
            readBank(bank);
        }
    }

    // reads /<code><bank>.txt of the current language (language 0 while none is chosen)
    private static void readBank(int bank) {
        readLanguages();
        if (codes.size() == 0) {
            return;
        }
        // With code "en" and bank 3, the path built below is "/en3.txt".
        int lang = (current >= 0 && current < codes.size()) ? current : 0;
        Vector lines = ResourceLoader.readLines("/" + codes.elementAt(lang) + bank + ".txt");
        if (lines == null) {
            return;
        }
        Hashtable read = new Hashtable();
        int max = -1;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // A line without '=' gives eq -1, and substring(0, -1) throws. That line is skipped,
            // as are lines with non-numeric keys. A repeated key keeps the later text.
            int eq = line.indexOf('=');
            try {
                int n = Integer.parseInt(line.substring(0, eq).trim());
                read.put(new Integer(n), unescape(line.substring(eq + 1)));
                max = Math.max(max, n);
            } catch (Exception e) {
            }
        }
        // Sized by the highest key. Keys 0 and 4 give length 5 with entries 1 to 3 left null. A
        // file with no valid line gives length 0 and still marks the bank as loaded.
        char[][] texts = new char[max + 1][];
        for (Enumeration e = read.keys(); e.hasMoreElements(); ) {
            Integer n = (Integer) e.nextElement();
            texts[n.intValue()] = (char[]) read.get(n);
        }
        banks.put(new Integer(bank), texts);
    }

    // turns each backslash-n into a line break
    private static char[] unescape(String s) {
        // "a\nb" written with a literal backslash becomes two lines. Any other backslash,
        // including a trailing one, is copied unchanged.
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'n') {
                b.append('\n');
                i++;
            } else {
                b.append(c);
            }
        }
        return b.toString().toCharArray();
    }

    /**
     * The next loadText rereads the bank from its file.
     */
    public static void freeText(int bank) {
        banks.remove(new Integer(bank));
    }

    public static void freeAll() {
        banks.clear();
    }

    // substitutes {k} by args[k] (when args != null), then word-wraps to width pixels; at least one line
    public static char[][] buildText(Font f, char[] text, int width, char[][] args) {
        char[] t = substitute(text == null ? EMPTY : text, args);
        Vector lines = new Vector();
        int lineStart = 0;
        int lastSpace = -1;
        int i = 0;
        while (i < t.length) {
            char c = t[i];
            if (c == '\n') {
                addLine(lines, t, lineStart, i);
                lineStart = ++i;
                lastSpace = -1;
                continue;
            }
            // The width is measured from lineStart through i. The i > lineStart guard lets one
            // character wider than width stand alone on a line instead of looping forever.
            if (i > lineStart && f.charsWidth(t, lineStart, i - lineStart + 1) > width) {
                // Overflow on a space breaks there and drops the space. Otherwise the line breaks
                // at the last space, and i is not advanced, so the word's characters are measured
                // again on the new line. With no space, the word is cut before i.
                if (c == ' ') {
                    addLine(lines, t, lineStart, i);
                    lineStart = ++i;
                } else if (lastSpace > lineStart) {
                    addLine(lines, t, lineStart, lastSpace);
                    lineStart = lastSpace + 1;
                } else {
                    addLine(lines, t, lineStart, i);
                    lineStart = i;
                }
                lastSpace = -1;
                continue;
            }
            if (c == ' ') {
                lastSpace = i;
            }
            i++;
        }
        // Always runs, so empty or null text still yields one empty line.
        addLine(lines, t, lineStart, t.length);
        char[][] result = new char[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    private static void addLine(Vector lines, char[] t, int start, int end) {
        // Only trailing spaces are trimmed, and the line may end up empty.
        while (end > start && t[end - 1] == ' ') {
            end--;
        }
        char[] line = new char[end - start];
        System.arraycopy(t, start, line, 0, line.length);
        lines.addElement(line);
    }

    public static char[] formatText(int id, char[][] args) {
        return substitute(getText(id), args);
    }

    /**
     * With args {"120"}, "Score {0}" becomes "Score 120". "{}" and "{5}" with two args stay
     * literal, as does {k} whose args[k] is null. A null args returns the same array.
     */
    private static char[] substitute(char[] text, char[][] args) {
        if (args == null) {
            return text;
        }
        StringBuffer b = new StringBuffer(text.length);
        for (int i = 0; i < text.length; i++) {
            int j = i + 1;
            int k = 0;
            while (j < text.length && text[j] >= '0' && text[j] <= '9') {
                k = 10 * k + text[j++] - '0';
            }
            if (text[i] == '{' && j > i + 1 && j < text.length && text[j] == '}' && k < args.length
                    && args[k] != null) {
                b.append(args[k]);
                // The loop's i++ then steps past the '}'.
                i = j;
            } else {
                b.append(text[i]);
            }
        }
        char[] r = new char[b.length()];
        b.getChars(0, r.length, r, 0);
        return r;
    }

    public static boolean hasMultipleTexts() {
        return getLanguageCount() > 1;
    }

    public static int getLanguageCount() {
        readLanguages();
        return codes.size();
    }

    /**
     * An index outside the list throws ArrayIndexOutOfBoundsException from Vector.elementAt.
     */
    public static char[] getLanguageName(int i) {
        readLanguages();
        return (char[]) names.elementAt(i);
    }

    // -1 = none chosen; when the language changes, the loaded banks are read again in the new language
    public static void setLanguage(int i) {
        int old = current;
        current = i;
        // -1 and 0 both mean language 0, so going from -1 to 0 rereads nothing. Going from 0 to 2
        // rereads every loaded bank. A bank whose file is missing in the new language stays
        // unloaded afterwards.
        if (Math.max(old, 0) != Math.max(i, 0)) {
            // Keys are copied first because banks is cleared before the reads.
            Vector loaded = new Vector();
            for (Enumeration e = banks.keys(); e.hasMoreElements(); ) {
                loaded.addElement(e.nextElement());
            }
            banks.clear();
            for (int k = 0; k < loaded.size(); k++) {
                readBank(((Integer) loaded.elementAt(k)).intValue());
            }
        }
    }

    public static int getCurrentIndex() {
        return current;
    }

    // /lang.txt: one "<code> <name>" line per language
    private static void readLanguages() {
        // Once the lists exist the file is never reread. A missing file leaves both lists empty,
        // giving a count of 0.
        if (codes != null) {
            return;
        }
        codes = new Vector();
        names = new Vector();
        Vector lines = ResourceLoader.readLines("/lang.txt");
        for (int i = 0; lines != null && i < lines.size(); i++) {
            String line = ((String) lines.elementAt(i)).trim();
            if (line.length() > 0) {
                int sp = line.indexOf(' ');
                codes.addElement(sp < 0 ? line : line.substring(0, sp));
                // "en English" gives code "en" and name "English". A line with no space serves as
                // both. Blank lines are skipped.
                names.addElement((sp < 0 ? line : line.substring(sp + 1).trim()).toCharArray());
            }
        }
    }
}
