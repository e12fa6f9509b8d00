/*
 * Reads a header, keeping only the version, then count records of id, name, value and text into
 * parallel arrays; returns count, or -1 on an I/O error, and closes the stream either way.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StreamLoader {
    public int version;
    public int size;
    public int[] ids;
    public String[] names;
    public int[] values;
    public String[] texts;

    public final int load(DataInputStream dis) {
        int count = 0;
        try {
            dis.readUTF();
            dis.readInt();
            version = dis.readInt();
            dis.readInt();
            count = dis.readInt();

            // Arrays grow only when count exceeds the previous size, so they may be longer than
            // size; on failure, size and entries hold partial data.
            if (count > size) {
                ids = new int[count];
                names = new String[count];
                values = new int[count];
                texts = new String[count];
            }

            size = count;
            for (int i = 0; i < size; i++) {
                ids[i] = dis.readInt();
                names[i] = dis.readUTF();
                values[i] = dis.readInt();
                // Cleared first so a failed read leaves null rather than an earlier text.
                texts[i] = null;
                texts[i] = dis.readUTF();
            }
        } catch (IOException e) {
            count = -1;
        } finally {
            try {
                dis.close();
            } catch (IOException e2) {
            }
        }
        return count;
    }
}
