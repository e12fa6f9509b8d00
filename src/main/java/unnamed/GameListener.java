/*
 * Callbacks that deliver text, scores with a StreamLoader, contacts with an ItemList, raw packet
 * bytes with a RecordHeader, string lists and integer values, plus bare event notices; all but
 * onName take an int id first.
 */
package unnamed;

public interface GameListener {
    void onTextB(int id, int index, String text);

    void onTextA(int id, int index, String text);

    void onEventB(int id);

    void onScore(int id, StreamLoader loader, String name, int score);

    void onEventX(int id);

    void onContact(int id, ItemList list, String name);

    void onEventY(int id);

    void onPacket(int id, RecordHeader header, byte[] data);

    void onEventZ(int id);

    void onText(int id, String text);

    void onPairW(int id, int value);

    void onPairX(int id, int value);

    void onEventC(int id);

    void onList(int id, String[] items);

    void onEventD(int id);

    void onTextPair(int id, String text1, String text2);

    void onTextInt(int id, String text, int value);

    /**
     * The only callback without an id parameter.
     */
    void onName(String name);
}
