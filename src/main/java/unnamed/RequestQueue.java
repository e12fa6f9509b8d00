/*
 * Runs network and storage requests on one background worker thread started by the constructor.
 * Each enqueue method appends one entry to four parallel Vectors under the object's monitor,
 * encodes its arguments as a '|'-separated payload, numbers it from a static counter, then wakes
 * the worker. run removes entries in first-in, first-out order, does the blocking work through
 * ContentLoader or Alerts outside the lock, and reports through the entry's GameListener. After
 * stop, pending entries are abandoned and callbacks are skipped by any task that checks the flag.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class RequestQueue implements Runnable {

    // Task type tags
    private static final Integer TAG_LOAD_CONTENT   = new Integer(-1);
    /**
     * run matches tags with ==, so only these exact instances are recognised; an equal-valued
     * Integer created elsewhere would match no branch and its task would be dropped.
     */
    private static final Integer TAG_NICKNAME       = new Integer(-2);
    private static final Integer TAG_QUERY_INT;
    private static final Integer TAG_RECOMMEND;
    private static final Integer TAG_LOOKUP_PAIR;
    private static final Integer TAG_REQUEST_BUFFER;
    private static final Integer TAG_REQUEST;
    private static final Integer TAG_FETCH_RANGE;
    private static final Integer TAG_FETCH_BY_ID;

    static {
        // Allocated but never stored
        new Integer(-3);
        TAG_QUERY_INT = new Integer(-4);
        TAG_RECOMMEND = new Integer(-5);
        TAG_LOOKUP_PAIR = new Integer(-6);
        TAG_REQUEST_BUFFER = new Integer(-7);
        TAG_REQUEST = new Integer(-8);
        TAG_FETCH_RANGE = new Integer(-9);
        TAG_FETCH_BY_ID = new Integer(-10);
    }

    /**
     * The four queues always grow and shrink together, so index i of each describes one task; they
     * are only touched while holding this object's monitor.
     */
    private Vector tagQueue = new Vector();
    private Vector callbackQueue = new Vector();
    private Vector payloadQueue = new Vector();
    private Vector idQueue = new Vector();

    /**
     * Volatile because stop writes it from another thread while the worker reads it outside the
     * lock between steps.
     */
    private volatile boolean stopped = false;
    /**
     * Static, so once any queue has delivered the nickname, no instance asks for it again.
     */
    private static boolean nicknameSent = false;
    /**
     * Pre-incremented, so the first request gets id 1; the id is passed to that task's callbacks.
     */
    private static int requestCounter = 0;

    /**
     * The worker starts at construction and waits for the first entry; it keeps running until stop
     * is called.
     */
    public RequestQueue() {
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * The payload is level|key|extra; for example, level 3, key null and extra "x" give "3||x".
     * run splits at the first two pipes, so the extra may contain '|' but a key containing one
     * would be split. Returns the task id.
     */
    public final synchronized int enqueueBuffer(int level, String resourceKey, String extra, GameListener listener) {
        tagQueue.addElement(TAG_REQUEST_BUFFER);
        callbackQueue.addElement(listener);
        if (resourceKey == null) {
            resourceKey = "";
        }
        String payload = String.valueOf(level) + "|" + resourceKey;
        if (extra != null) {
            payload = payload + "|" + extra;
        }
        payloadQueue.addElement(payload);
        idQueue.addElement(new Integer(++requestCounter));
        notify();
        return requestCounter;
    }

    /**
     * Uses the same level|key format without an extra, e.g. "3|abc"; run then finds no second pipe
     * and passes a null extra.
     */
    public final synchronized int enqueueRequest(int level, String resourceKey, GameListener listener) {
        tagQueue.addElement(TAG_REQUEST);
        callbackQueue.addElement(listener);
        if (resourceKey == null) {
            resourceKey = "";
        }
        String payload = String.valueOf(level) + "|" + resourceKey;
        payloadQueue.addElement(payload);
        idQueue.addElement(new Integer(++requestCounter));
        notify();
        return requestCounter;
    }

    /**
     * The payload is name|level, e.g. "abc|2"; run cuts at the first '|', so the name must not
     * contain one.
     */
    public final synchronized void enqueueLoad(String resourceName, int level, GameListener listener) {
        tagQueue.addElement(TAG_LOAD_CONTENT);
        callbackQueue.addElement(listener);
        if (resourceName == null) {
            resourceName = "";
        }
        payloadQueue.addElement(resourceName + "|" + String.valueOf(level));
        idQueue.addElement(new Integer(++requestCounter));
        notify();
    }

    /**
     * The payload is min|max|keyword; for example, 100, 10 and null give "100|10|", which run
     * reads back as an empty keyword.
     */
    public final synchronized void enqueueRange(int minScore, int maxCount, String keyword, GameListener listener) {
        tagQueue.addElement(TAG_FETCH_RANGE);
        callbackQueue.addElement(listener);
        if (keyword == null) {
            keyword = "";
        }
        payloadQueue.addElement(String.valueOf(minScore) + "|" + String.valueOf(maxCount) + "|" + keyword);
        idQueue.addElement(new Integer(++requestCounter));
        notify();
    }

    /**
     * The id is stored unencoded as the whole payload.
     */
    public final synchronized void enqueueFetchById(String contentId, GameListener listener) {
        tagQueue.addElement(TAG_FETCH_BY_ID);
        callbackQueue.addElement(listener);
        if (contentId == null) {
            contentId = "";
        }
        payloadQueue.addElement(contentId);
        idQueue.addElement(new Integer(++requestCounter));
        notify();
    }

    /**
     * The payload is key|value, or just the key when value is null. run splits at the last '|', so
     * key "a|b" with value "c" is read back correctly, but key "a|b" with a null value would be
     * split into key "a" and value "b".
     */
    public final synchronized void enqueueLookupPair(String key, String value, GameListener listener) {
        tagQueue.addElement(TAG_LOOKUP_PAIR);
        callbackQueue.addElement(listener);
        String payload = key;
        if (value != null) {
            payload = key + "|" + value;
        }
        payloadQueue.addElement(payload);
        idQueue.addElement(new Integer(++requestCounter));
        notify();
    }

    /**
     * The payload is the integer alone or integer|extra, e.g. "7" or "7|k".
     */
    public final synchronized void enqueueQueryInt(int param, String extra, GameListener listener) {
        tagQueue.addElement(TAG_QUERY_INT);
        callbackQueue.addElement(listener);
        String payload = Integer.toString(param);
        if (extra != null) {
            payload = payload + "|" + extra;
        }
        payloadQueue.addElement(payload);
        idQueue.addElement(new Integer(++requestCounter));
        notify();
    }

    public final synchronized void enqueueRecommend(GameListener listener) {
        tagQueue.addElement(TAG_RECOMMEND);
        callbackQueue.addElement(listener);
        // This task takes no arguments, so the payload slot holds null to keep the four queues
        // aligned.
        payloadQueue.addElement(null);
        idQueue.addElement(new Integer(++requestCounter));
        notify();
    }

    /**
     * The flag is set before notify so the worker, woken from wait, sees it and returns. A task
     * already running finishes its work but checks the flag before its callbacks.
     */
    public final void stop() {
        stopped = true;
        synchronized (this) {
            notify();
        }
    }

    public final void run() {
        while (!stopped) {
            Integer task;
            GameListener cb;
            String payload;
            int id;

            synchronized (this) {
                // Loops because wait can return with the queue still empty, for example on the
                // notify from stop or a spurious wake-up. Stopping while waiting ends run without
                // taking a task.
                while (true) {
                    if (tagQueue.size() != 0) {
                        // Take the front entry off each queue
                        task = (Integer) tagQueue.elementAt(0);
                        cb = (GameListener) callbackQueue.elementAt(0);
                        payload = (String) payloadQueue.elementAt(0);
                        id = ((Integer) idQueue.elementAt(0)).intValue();
                        // Removing index 0 from every queue keeps them aligned and gives first-in,
                        // first-out order.
                        tagQueue.removeElementAt(0);
                        callbackQueue.removeElementAt(0);
                        payloadQueue.removeElementAt(0);
                        idQueue.removeElementAt(0);
                        break;
                    }
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                    }
                    if (stopped) {
                        return;
                    }
                }
            }

            // Process the task outside the lock

            if (task == TAG_LOAD_CONTENT) {

                // Every task except the nickname and lookup tasks first delivers the nickname once
                // through onName.
                ensureNickname(cb);
                int sep = payload.indexOf("|");
                String resourceName = payload.substring(0, sep);
                int level = Integer.parseInt(payload.substring(sep + 1));

                DataInputStream entryInput = ContentLoader.openScores(level, 10, resourceName);
                StreamLoader sl;
                // The StreamLoader is created only when a stream was opened. A missing stream, a
                // load result of -1 or less, or a stop all take the failure path, which reports
                // onEventX unless stopped.
                if (entryInput == null || (sl = new StreamLoader()).load(entryInput) <= -1 || stopped) {
                    if (!stopped) {
                        cb.onEventX(id);
                    }
                } else {
                    cb.onScore(id, sl, resourceName, level);
                }

            } else if (task == TAG_FETCH_RANGE) {

                ensureNickname(cb);
                int sep1 = payload.indexOf("|");
                int sep2 = payload.indexOf("|", sep1 + 1);
                int sMin = Integer.parseInt(payload.substring(0, sep1));
                int sMax = Integer.parseInt(payload.substring(sep1 + 1, sep2));
                String kw = payload.substring(sep2 + 1);

                DataInputStream leaderInput = ContentLoader.openCatalogue(sMin, sMax, kw);
                ItemList leaderList;
                // readFrom returns -1 both on a read error and on a list count of -1, so both
                // report onEventY.
                if (leaderInput == null || (leaderList = new ItemList()).readFrom(leaderInput) <= -1 || stopped) {
                    if (!stopped) {
                        cb.onEventY(id);
                    }
                } else {
                    cb.onContact(id, leaderList, kw);
                }

            } else if (task == TAG_FETCH_BY_ID) {

                ensureNickname(cb);
                String resKey = payload;

                DataInputStream resInput = ContentLoader.openContent(payload);
                RecordHeader rh;
                DataInputStream resStream;
                // A header whose read gives no stream, or whose bodyLength is zero or negative,
                // counts as failure.
                if (resInput == null || (resStream = (rh = new RecordHeader()).read(resInput)) == null
                        || rh.bodyLength <= 0 || stopped) {
                    if (!stopped) {
                        cb.onEventZ(id);
                    }
                } else {
                    byte[] resData;
                    try {
                        // A read error leaves resData null, and onPacket is still called with that
                        // null.
                        resData = readBytes(resStream, rh.bodyLength);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        resData = null;
                    }
                    System.out.println("contentID: " + resKey);
                    cb.onPacket(id, rh, resData);
                }

            } else if (task == TAG_NICKNAME) {

                StringBuffer nickBuf = new StringBuffer();
                // A positive result means the nickname was read: it goes to onText and sets
                // nicknameSent so later tasks skip the lookup. Otherwise the result code goes to
                // onPairW.
                int nickLen = ContentLoader.readField("nickname", nickBuf);
                if (!stopped) {
                    if (nickLen > 0) {
                        cb.onText(id, nickBuf.toString());
                        nicknameSent = true;
                    } else {
                        cb.onPairW(id, nickLen);
                    }
                }

            } else if (task == TAG_RECOMMEND) {

                ensureNickname(cb);
                // A null array from fetchRecommendedGames is the only failure signal here and
                // leads to onEventD.
                String[] recommended = fetchRecommendedGames();

                if (!stopped) {
                    if (recommended != null) {
                        cb.onList(id, recommended);
                    } else {
                        cb.onEventD(id);
                    }
                }

            } else if (task == TAG_REQUEST_BUFFER) {

                ensureNickname(cb);
                StringBuffer bufResult = new StringBuffer();
                int s1 = payload.indexOf("|");
                int s2 = payload.indexOf("|", s1 + 1);
                // Uses the same decoding as the enqueue side; with no second pipe the extra stays
                // null, so "3|abc" gives 3, "abc" and null.
                int bufId = Integer.parseInt(payload.substring(0, s1));
                String bufKey = null;
                String bufExtra = null;
                if (s2 != -1) {
                    bufKey = payload.substring(s1 + 1, s2);
                    bufExtra = payload.substring(s2 + 1);
                } else {
                    bufKey = payload.substring(s1 + 1);
                }

                // A result of zero or more is success and goes to onTextB with the filled buffer;
                // negative results go to onEventB.
                int bufLen = ContentLoader.submitScore(bufId, bufKey, bufExtra, bufResult);
                if (!stopped) {
                    if (bufLen >= 0) {
                        cb.onTextB(id, bufLen, bufResult.toString());
                    } else {
                        cb.onEventB(id);
                    }
                }

            } else if (task == TAG_REQUEST) {

                ensureNickname(cb);
                StringBuffer recResult = new StringBuffer();
                int r1 = payload.indexOf("|");
                int r2 = payload.indexOf("|", r1 + 1);
                int recId = Integer.parseInt(payload.substring(0, r1));
                String recKey = null;
                String recExtra = null;
                if (r2 != -1) {
                    recKey = payload.substring(r1 + 1, r2);
                    recExtra = payload.substring(r2 + 1);
                } else {
                    recKey = payload.substring(r1 + 1);
                }

                // This task has no failure callback
                int recLen = ContentLoader.submitScore(recId, recKey, recExtra, recResult);
                // After a negative result or a stop, the listener hears nothing about this id.
                if (recLen >= 0 && !stopped) {
                    cb.onTextA(id, recLen, recResult.toString());
                }

            } else if (task == TAG_LOOKUP_PAIR) {

                // Splitting at the last pipe mirrors enqueueLookupPair and keeps any '|' inside
                // the key.
                int lastPipe = payload.lastIndexOf('|');
                String lkKey = payload;
                String lkValue = null;
                if (lastPipe >= 0) {
                    lkKey = payload.substring(0, lastPipe);
                    lkValue = payload.substring(lastPipe + 1);
                }
                StringBuffer lkResult = new StringBuffer();
                int lkResult_val = ContentLoader.writeField(lkKey, lkValue, lkResult);
                if (!stopped) {
                    String lkStr = lkResult.toString();
                    // Only a positive result counts as success; zero or negative passes the buffer
                    // text and the code to onTextInt.
                    if (lkResult_val > 0) {
                        cb.onTextPair(id, lkKey, lkStr);
                    } else {
                        cb.onTextInt(id, lkStr, lkResult_val);
                    }
                }

            } else if (task == TAG_QUERY_INT) {

                ensureNickname(cb);
                int pipeIdx = payload.indexOf("|");
                String scoreKey = null;
                int intParam;
                if (pipeIdx != -1) {
                    // "7|k" gives 7 and key "k"; "7" alone leaves the key null.
                    intParam = Integer.parseInt(payload.substring(0, pipeIdx));
                    scoreKey = payload.substring(pipeIdx + 1);
                } else {
                    intParam = Integer.parseInt(payload);
                }
                int scoreResult = ContentLoader.queryInt(intParam, scoreKey);
                if (!stopped) {
                    if (scoreResult > 0) {
                        // Success reports the requested parameter, not the value queryInt
                        // returned.
                        cb.onPairX(id, intParam);
                    } else {
                        cb.onEventC(id);
                    }
                }
            }
        }
    }

    /**
     * Posts the command string over a connection from Alerts and reads an int status. For a
     * positive status it then reads a count and that many UTF strings; status 1 with count 2 gives
     * a two-element array. A non-positive status yields null, as does any exception, and whichever
     * of the streams and the connection were opened are closed.
     */
    private static String[] fetchRecommendedGames() {
        HttpConnection conn = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        String[] recommended = null;
        try {
            conn = Alerts.openConnection();
            dos = Alerts.openPostStream(conn, 1);
            dos.writeUTF("M7RecommendGame");
            dis = Alerts.readResponse(conn);
            int result = dis.readInt();
            if (result > 0) {
                int count = dis.readInt();
                // A negative count is thrown as an error and ends as a null result; a count of 0
                // gives an empty array.
                if (count < 0) {
                    throw new IOException("Invalid game count: " + count);
                }
                Vector names = new Vector();
                for (int i = 0; i < count; i++) {
                    names.addElement(dis.readUTF());
                }
                recommended = new String[names.size()];
                names.copyInto(recommended);
            }
        } catch (Exception ex) {
            recommended = null;
        } finally {
            if (dos != null) {
                try { dos.close(); } catch (IOException ex2) {}
            }
            if (dis != null) {
                try { dis.close(); } catch (IOException ex3) {}
            }
            if (conn != null) {
                try { conn.close(); } catch (IOException ex4) {}
            }
        }
        return recommended;
    }

    /**
     * Reads exactly length bytes in chunks of up to 4096; for example, 10000 bytes arrive as 4096,
     * 4096 and 1808 when each read fills its chunk, and shorter reads just loop more. End of
     * stream before length bytes throws EOFException, and a length of 0 or less returns an empty
     * array.
     */
    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 4096));
        byte[] chunk = new byte[4096];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Until some instance has delivered the nickname, each call reads the stored nickname field
     * and passes it to onName. A failed read or a stop leaves the flag clear, so the next task
     * tries again.
     */
    private void ensureNickname(GameListener cb) {
        if (!nicknameSent) {
            StringBuffer buf = new StringBuffer();
            int nick = ContentLoader.readField("nickname", buf);
            if (!stopped && nick > 0) {
                cb.onName(buf.toString());
                nicknameSent = true;
            }
        }
    }
}
