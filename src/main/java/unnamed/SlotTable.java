/*
 * Wraps a fixed-size Object array sized at construction and read and written directly by index.
 */
package unnamed;

public abstract class SlotTable {
    public Object[] slots;

    public SlotTable(int size) {
        slots = new Object[size];
    }

    public final Object get(int index) {
        return slots[index];
    }

    public final void set(int index, Object val) {
        slots[index] = val;
    }
}
