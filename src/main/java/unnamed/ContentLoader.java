package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;

/**
 * Static community-server calls made by the RequestQueue worker.
 * Each one is a POST on the Alerts envelope (as RequestQueue.fetchRecommendedGames):
 * openConnection, openPostStream(conn, ACTION), the action's arguments (int = writeInt,
 * String = writeUTF, null sent as ""), then readResponse.
 * The reply body is read whole and the connection closed before the caller parses it
 * (closing a MicroEmulator HttpConnection disconnects its streams).
 * Action 1 is the named call used by fetchRecommendedGames ("M7RecommendGame").
 */
public final class ContentLoader
{
	public static final int ACTION_SCORES    = 2; // int first, int count, UTF table -> StreamLoader layout
	public static final int ACTION_CATALOGUE = 3; // int first, int max, UTF keyword -> ItemList layout
	public static final int ACTION_CONTENT   = 4; // UTF id -> RecordHeader (UTF id, int length) + body
	public static final int ACTION_GET_FIELD = 5; // UTF name -> int result, UTF value
	public static final int ACTION_SUBMIT    = 6; // int score, UTF table, UTF text -> int rank, UTF message
	public static final int ACTION_SET_FIELD = 7; // UTF name, UTF value -> int result, UTF message
	public static final int ACTION_QUERY     = 8; // int item, UTF extra -> int result

	private ContentLoader()
	{
	}

	/** Score table: rows first..first+count-1 of table name. */
	public static DataInputStream openScores( int first, int count, String table )
	{
		return call(ACTION_SCORES, new Object[] { new Integer(first), new Integer(count), table });
	}

	/** Song catalogue for a keyword such as "NEWHITS_<game id>"; max <= 0 means all. */
	public static DataInputStream openCatalogue( int first, int max, String keyword )
	{
		return call(ACTION_CATALOGUE, new Object[] { new Integer(first), new Integer(max), keyword });
	}

	/** Song download; the reply is read through RecordHeader. */
	public static DataInputStream openContent( String id )
	{
		return call(ACTION_CONTENT, new Object[] { id });
	}

	/** Reads a user field ("nickname"): its length (> 0), or -40 when unset, -1 on failure. */
	public static int readField( String name, StringBuffer out )
	{
		return callText(ACTION_GET_FIELD, new Object[] { name }, out);
	}

	/** Submits a score: the rank (>= 1) and a status message, or < 0 on failure. */
	public static int submitScore( int score, String table, String text, StringBuffer out )
	{
		return callText(ACTION_SUBMIT, new Object[] { new Integer(score), table, text }, out);
	}

	/** Sets a user field (nickname registration): > 0 on success, else an error code; message in out. */
	public static int writeField( String name, String value, StringBuffer out )
	{
		return callText(ACTION_SET_FIELD, new Object[] { name, value }, out);
	}

	/** Entitlement query: > 0 if allowed. */
	public static int queryInt( int item, String extra )
	{
		DataInputStream in = call(ACTION_QUERY, new Object[] { new Integer(item), extra });
		try
		{
			// A reply too short for an int fails readInt and counts as -1, the same as a failed
			// call.
			return in == null ? -1 : in.readInt();
		}
		catch (IOException ex)
		{
			return -1;
		}
	}

	/**
	 * Reply layout is int result, then UTF text. out gets the text only when both read, so on -1
	 * it is untouched. out must not be null.
	 */
	private static int callText( int action, Object[] args, StringBuffer out )
	{
		DataInputStream in = call(action, args);
		if (in == null)
			return -1;
		try
		{
			int result = in.readInt();
			out.append(in.readUTF());
			return result;
		}
		catch (IOException ex)
		{
			return -1;
		}
	}

	/**
	 * Returns the whole reply as an in-memory stream, or null when connecting, sending or reading
	 * fails. Any exception ends as null, not only IOException.
	 */
	private static DataInputStream call( int action, Object[] args )
	{
		HttpConnection conn = null;
		DataOutputStream out = null;
		DataInputStream in = null;
		try
		{
			conn = Alerts.openConnection();
			out = Alerts.openPostStream(conn, action);
			for (int i = 0; i < args.length; i++)
			{
				// Only Integer and String arguments are expected; another type fails the cast and
				// the call returns null.
				if (args[i] instanceof Integer)
					out.writeInt(((Integer) args[i]).intValue());
				else
					out.writeUTF(args[i] == null ? "" : (String) args[i]);
			}
			// The request body must be sent before the response is read.
			out.flush();
			in = Alerts.readResponse(conn);
			if (in == null)
				return null;
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			// Reads to end of stream, so the full reply is in memory before any parsing.
			while ((n = in.read(chunk, 0, chunk.length)) != -1)
				body.write(chunk, 0, n);
			return new DataInputStream(new ByteArrayInputStream(body.toByteArray()));
		}
		catch (Exception ex)
		{
			return null;
		}
		finally
		{
			// Closes on every path, also after a successful copy; the caller only ever reads the
			// buffered copy.
			Alerts.closeAll(in, out, conn);
		}
	}
}
