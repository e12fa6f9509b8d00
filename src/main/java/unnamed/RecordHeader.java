package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** Header of a song download (ContentLoader.openContent): UTF title (the content id), int body length. */
public final class RecordHeader
{
	public String title;
	public int revision;

	/** Returns the stream positioned at the body, or null on a bad header. */
	public final DataInputStream read( DataInputStream in )
	{
		try
		{
			this.title = in.readUTF();
			this.revision = in.readInt();
		}
		catch (IOException ex)
		{
			return null;
		}
		return this.revision < 0 ? null : in;
	}
}
