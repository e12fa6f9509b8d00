/*
 * Turns GameListener callbacks made on the request worker thread into records held in a Vector,
 * then replays them in arrival order against another GameListener when dispatch is called. Each
 * callback packs its arguments into a five-slot record through add, and next removes the oldest
 * record under the same lock, so the thread that adds and the thread that drains can run at once.
 * dispatch turns the kind number back into the matching callback, so each on* method and its
 * switch case must use the same kind.
 */
package unnamed;

import java.util.Vector;

/**
 * Records the callbacks that arrive on the RequestQueue thread and replays them,
 * in order, on the game thread (dispatch is called every frame).
 * A record is Object[] { Integer kind, Integer id, Integer n, Object a, Object b }.
 */
public final class EventQueue implements GameListener
{
	private final Vector events = new Vector();

	/**
	 * Synchronized with next so a record is appended whole while the other thread drains the
	 * queue; slots a callback doesn't use get 0 or null.
	 */
	private synchronized void add( int kind, int id, int n, Object a, Object b )
	{
		this.events.addElement(new Object[] { new Integer(kind), new Integer(id), new Integer(n), a, b });
	}

	/**
	 * Reads and removes the head under one lock, so a record can't be handed out twice; returns
	 * null when the queue is empty.
	 */
	private synchronized Object[] next()
	{
		if (this.events.isEmpty())
			return null;
		Object[] e = (Object[]) this.events.elementAt(0);
		this.events.removeElementAt(0);
		return e;
	}

	public final void dispatch( GameListener target )
	{
		Object[] e;
		// Loops until next finds the queue empty, so records the worker adds while this loop runs
		// are delivered in the same call.
		while ((e = next()) != null)
		{
			// Depending on the kind, n holds an index, a first row or a value, and slots 3 and 4
			// hold the objects.
			int id = ((Integer) e[1]).intValue();
			int n = ((Integer) e[2]).intValue();
			switch (((Integer) e[0]).intValue())
			{
				case 0:  target.onTextB(id, n, (String) e[3]); break;
				case 1:  target.onTextA(id, n, (String) e[3]); break;
				case 2:  target.onEventB(id); break;
				case 3:  target.onScore(id, (StreamLoader) e[3], (String) e[4], n); break;
				case 4:  target.onEventX(id); break;
				case 5:  target.onContact(id, (ItemList) e[3], (String) e[4]); break;
				case 6:  target.onEventY(id); break;
				case 7:  target.onPacket(id, (RecordHeader) e[3], (byte[]) e[4]); break;
				case 8:  target.onEventZ(id); break;
				case 9:  target.onText(id, (String) e[3]); break;
				case 10: target.onPairW(id, n); break;
				case 11: target.onPairX(id, n); break;
				case 12: target.onEventC(id); break;
				case 13: target.onList(id, (String[]) e[3]); break;
				case 14: target.onEventD(id); break;
				case 15: target.onTextPair(id, (String) e[3], (String) e[4]); break;
				case 16: target.onTextInt(id, (String) e[3], n); break;
				// Kind 17 from onName lands here, as would any unknown kind; only slot 3 is read.
				default: target.onName((String) e[3]); break;
			}
		}
	}

	public final void onTextB( int id, int index, String text ) { add(0, id, index, text, null); }
	public final void onTextA( int id, int index, String text ) { add(1, id, index, text, null); }
	public final void onEventB( int id ) { add(2, id, 0, null, null); }
	/**
	 * The first row goes in the int slot, the loader in slot 3 and the name in slot 4, matching
	 * the case 3 decode.
	 */
	public final void onScore( int id, StreamLoader loader, String name, int first ) { add(3, id, first, loader, name); }
	public final void onEventX( int id ) { add(4, id, 0, null, null); }
	public final void onContact( int id, ItemList list, String name ) { add(5, id, 0, list, name); }
	public final void onEventY( int id ) { add(6, id, 0, null, null); }
	public final void onPacket( int id, RecordHeader header, byte[] data ) { add(7, id, 0, header, data); }
	public final void onEventZ( int id ) { add(8, id, 0, null, null); }
	public final void onText( int id, String text ) { add(9, id, 0, text, null); }
	public final void onPairW( int id, int value ) { add(10, id, value, null, null); }
	public final void onPairX( int id, int value ) { add(11, id, value, null, null); }
	public final void onEventC( int id ) { add(12, id, 0, null, null); }
	public final void onList( int id, String[] items ) { add(13, id, 0, items, null); }
	public final void onEventD( int id ) { add(14, id, 0, null, null); }
	public final void onTextPair( int id, String text1, String text2 ) { add(15, id, 0, text1, text2); }
	public final void onTextInt( int id, String text, int value ) { add(16, id, value, text, null); }
	public final void onName( String name ) { add(17, 0, 0, name, null); }
}
