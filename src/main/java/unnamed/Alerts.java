/*
 * Builds and reads the binary HTTP messages of a remote service, taking its settings from the
 * application properties of a stored MIDlet. initFromMidlet or initWithLanguage must run first,
 * because the other helpers read the static midlet and language fields. A request goes through
 * openConnection, then openPostStream, which writes the request header and returns the stream for
 * the caller's payload. It then goes through readResponse, which returns a stream positioned past
 * the reply header, and finally closeAll.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public class Alerts
{
    public static String language;
    public static MIDlet midlet;

    static
    {
        // Keeps language non-null before any init call, so openPostStream can write it with
        // writeUTF.
        language = "";
    }

    public static void initFromMidlet(MIDlet app)
    {
        midlet = app;
        language = midlet.getAppProperty("UNITYLANGUAGE");
        if (language != null)
        {
            language = language.trim();
        }
        else
        {
            language = "";
        }
    }

    public static void initWithLanguage(MIDlet app, String lang)
    {
        // Unlike initFromMidlet, this stores the language as given, without trimming and possibly
        // null.
        midlet = app;
        language = lang;
    }

    public static HttpConnection openConnection() throws IOException
    {
        String endpoint = midlet.getAppProperty("UNITYENTRYPOINT");
        endpoint = endpoint.trim();
        return (HttpConnection)Connector.open(endpoint);
    }

    public static DataOutputStream openPostStream(HttpConnection conn, int action) throws IOException
    {
        conn.setRequestMethod("POST");
        String contentType = midlet.getAppProperty("UNITYCONTENTTYPE");
        if (contentType == null)
        {
            contentType = "*/*";
        }
        else
        {
            contentType = contentType.trim();
            if ("NONE".equals(contentType))
            {
                contentType = null;
            }
        }
        if (contentType != null)
        {
            conn.setRequestProperty("content-type", contentType);
        }
        conn.setRequestProperty("accept", "*/*");
        DataOutputStream out = new DataOutputStream(conn.openOutputStream());
        String userIdKey = "UNITYUSERID";
        // When present, the user-tag property names a different property to read the user id from;
        // otherwise the default user-id property is used.
        if (midlet.getAppProperty("UNITYUSERTAG") != null)
        {
            userIdKey = midlet.getAppProperty("UNITYUSERTAG").trim();
        }
        // The header is int 100002, then the UTF user id, int device id, int game id, UTF
        // language, int 0 and int action. A non-numeric device id throws NumberFormatException out
        // of this method.
        out.writeInt(100002);
        out.writeUTF(midlet.getAppProperty(userIdKey).trim());
        out.writeInt(Integer.parseInt(midlet.getAppProperty("UNITYDEVICEID").trim()));
        out.writeInt(getGameId());
        out.writeUTF(language);
        out.writeInt(0);
        out.writeInt(action);
        return out;
    }

    public static DataInputStream readResponse(HttpConnection conn) throws IOException
    {
        DataInputStream in = null;
        int status = 0;
        try
        {
            // A failure to read the status is treated like any non-200 reply, so the method
            // returns null and callers must check for it.
            status = conn.getResponseCode();
        }
        catch (IOException ex)
        {
            status = 0;
        }
        if (status == 200)
        {
            // Skip the response header fields
            in = conn.openDataInputStream();
            in.readLong();
            in.readInt();
            in.readUTF();
            in.readInt();
        }
        return in;
    }

    public static int getGameId()
    {
        // Returns -1 when the property is missing or is not an integer, since any exception is
        // caught.
        int gameId = -1;
        try
        {
            String gameIdStr = midlet.getAppProperty("UNITYGAMEID");
            if (gameIdStr != null)
            {
                gameId = Integer.parseInt(gameIdStr.trim());
            }
        }
        catch (Exception ex)
        {
            gameId = -1;
        }
        return gameId;
    }

    public static void closeAll(DataInputStream in, DataOutputStream out, HttpConnection conn)
    {
        // Closes output, then input, then the connection, skipping nulls and ignoring close
        // errors, so callers can pass whatever they managed to open.
        if (out != null)
        {
            try
            {
                out.close();
            }
            catch (IOException ex) {}
        }
        if (in != null)
        {
            try
            {
                in.close();
            }
            catch (IOException ex) {}
        }
        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch (IOException ex) {}
        }
    }

    public static String getProperty(MIDlet app, String key)
    {
        // Reads from the MIDlet passed in, not the one stored by the init methods.
        return app.getAppProperty(key);
    }
}
