/*
 * Reads a counted list of seven-field records from a data stream into parallel public arrays, one
 * array per field, with index i across all of them forming one record. readFrom buffers every
 * record before touching the arrays, reuses the arrays when they are large enough, returns the
 * count or -1, and closes the stream in every case.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ItemList {

    /**
     * Number of valid entries; the arrays can be longer than this after a smaller list has
     * replaced a larger one.
     */
    public int count;
    public String[] ids;
    public String[] names;
    public String[] types;
    public int[] sizes;
    public long[] timestamps;
    public String[] hashes;
    public int[] flags;

    public final int readFrom(DataInputStream stream) {
        int result = 0;
        try {
            stream.readInt();           // leading value is read and discarded
            int newCount = stream.readInt();
            result = newCount;

            // Any count below -1 is rejected; -1 itself skips reading, leaves count and the arrays
            // unchanged, and is returned as the result.
            if (newCount < -1) {
                throw new IOException("Invalid item count: " + newCount);
            }

            if (newCount != -1) {
                // Read every record before sizing the arrays
                Vector records = new Vector();
                // Nothing is stored until this loop ends, so a stream that fails partway through a
                // record leaves the previous list intact.
                for (int i = 0; i < newCount; i++) {
                    Object[] rec = new Object[7];
                    rec[0] = stream.readUTF();
                    rec[1] = stream.readUTF();
                    rec[2] = stream.readUTF();
                    rec[3] = new Integer(stream.readInt());
                    rec[4] = new Long(stream.readLong());
                    rec[5] = stream.readUTF();
                    rec[6] = new Integer(stream.readInt());
                    records.addElement(rec);
                }

                // Allocate arrays if needed
                if (newCount > count) {
                    // Arrays are reallocated only when the new count exceeds count; for example,
                    // count 5 followed by a list of 3 keeps the length-5 arrays and sets count to
                    // 3.
                    ids = new String[newCount];
                    names = new String[newCount];
                    types = new String[newCount];
                    sizes = new int[newCount];
                    timestamps = new long[newCount];
                    hashes = new String[newCount];
                    flags = new int[newCount];
                }
                count = newCount;

                for (int i = 0; i < newCount; i++) {
                    Object[] rec = (Object[]) records.elementAt(i);
                    // The first string of a record goes to names and the second to ids, not in the
                    // order the fields are declared.
                    names[i] = (String) rec[0];
                    ids[i] = (String) rec[1];
                    types[i] = (String) rec[2];
                    sizes[i] = ((Integer) rec[3]).intValue();
                    timestamps[i] = ((Long) rec[4]).longValue();
                    hashes[i] = (String) rec[5];
                    flags[i] = ((Integer) rec[6]).intValue();
                }
            }
        } catch (IOException ex) {
            // A read failure, including the invalid-count check, makes the result -1, which
            // RequestQueue treats as failure.
            result = -1;
        } finally {
            try {
                stream.close();
            } catch (IOException ex) {
            }
        }
        return result;
    }
}
