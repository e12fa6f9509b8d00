package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** Header of a song download (ContentLoader.openContent): UTF content id, int body length. */
public final class RecordHeader
{
	public String contentId;
	public int bodyLength;

	/** Returns the stream positioned at the body, or null on a bad header. */
	public final DataInputStream read( DataInputStream in )
	{
		try
		{
			this.contentId = in.readUTF();
			this.bodyLength = in.readInt();
		}
		catch (IOException ex)
		{
			return null;
		}
		// The fields are set even when null is returned for a negative length.
		return this.bodyLength < 0 ? null : in;
	}
}
