/*
 * Saves and restores two data sets, each as record 1 of its own record store named "a" or "b",
 * with subclass hooks doing the field encoding. Saving a set returns false until its load method
 * has run once, so a store is not overwritten before it was read. I/O errors are swallowed and
 * show only as false or nothing loaded.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public abstract class RecordPersistence extends SizedDisplayable {
    private boolean slotALoaded;
    private boolean slotBLoaded;

    public final boolean saveSlotA(int slot) {
        boolean result = false;
        // Slots above 4 are refused and return false without writing.
        if (slot <= 4) {
            if (!slotALoaded) {
                return false;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                try {
                    // A false return from the hook cancels the save and leaves the record
                    // untouched.
                    if (writeSlotA(dos)) {
                        dos.flush();
                        result = writeRecord(baos.toByteArray(), "a");
                    }
                } finally {
                    dos.close();
                }
            } catch (Exception e) {}
        }
        return result;
    }

    /**
     * Same steps as saveSlotA for store "b".
     */
    public final boolean saveSlotB(int slot) {
        boolean result = false;
        if (slot <= 4) {
            if (!slotBLoaded) {
                return false;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                try {
                    if (writeSlotB(dos)) {
                        dos.flush();
                        result = writeRecord(baos.toByteArray(), "b");
                    }
                } finally {
                    dos.close();
                }
            } catch (Exception e) {}
        }
        return result;
    }

    public final void loadSlotA() {
        byte[] data = readRecord("a");
        // A missing store or failed read skips readSlotA, yet the set is still marked loaded, so
        // later saves proceed with whatever state the subclass holds.
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                try {
                    readSlotA(dis);
                } finally {
                    dis.close();
                }
            } catch (Exception e) {}
        }
        slotALoaded = true;
    }

    public final void loadSlotB() {
        byte[] data = readRecord("b");
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                try {
                    readSlotB(dis);
                } finally {
                    dis.close();
                }
            } catch (Exception e) {}
        }
        slotBLoaded = true;
    }

    public abstract void readSlotA(DataInputStream dis) throws IOException;

    public abstract boolean writeSlotA(DataOutputStream dos) throws IOException;

    public abstract void readSlotB(DataInputStream dis) throws IOException;

    public abstract boolean writeSlotB(DataOutputStream dos) throws IOException;

    public static boolean writeRecord(byte[] data, String name) {
        try {
            RecordStore rs = null;
            try {
                // Deleting first makes the reopened store empty, so addRecord creates record 1,
                // the one readRecord reads; setRecord runs only when deletion failed and a record
                // remains.
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {}
            rs = RecordStore.openRecordStore(name, true);
            try {
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                }
                return true;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static byte[] readRecord(String name) {
        try {
            // Opening without create throws for a missing store, which returns null.
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                return rs.getRecord(1);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
