/*
 * Reads a binary content package laid out as a one-byte field count that must be 6, six UTF header
 * fields and one flag byte. A length-prefixed metadata block follows, then a length-prefixed event
 * block for type 0 only, then a length-prefixed content block. Each load*FromResource method opens
 * the resource, reads one part and closes the stream in a finally block. The event and content
 * readers branch on packageType, so readHeader must have run first. The byte-array helpers compute
 * the same offsets from a raw buffer and return -1 when reading fails.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ContentPackage
{
	/**
	 * When true, getPath reports no path.
	 */
	public boolean offline;
	public boolean ready;
	public byte[]	metaData;
	public byte[]	eventData;
	public byte[]	contentData;
	public String   path;
	public String[] headerFields;
	public int 		packageType;

	public ContentPackage( boolean loaded )
	{
		// Slot 0 holds the name, 1 the version, 3 the content type and 5 the package type as
		// decimal text.
		this.headerFields = new String[6];
		this.ready = true;
		this.offline = loaded;
	}

	public final String getField( int n )
	{
		return this.headerFields[n];
	}

	public final String getPath()
	{
		return this.offline ? null : this.path;
	}

	public final void loadFromResource( String resourcePath ) throws Exception
	{
		DataInputStream input = new DataInputStream(ContentPackage.class.getResourceAsStream(resourcePath));

		try
		{
			readHeader(input);
		}
		finally
		{
			input.close();
		}
	}

	public final void readHeader( DataInputStream in ) throws Exception
	{
		byte fieldCount = in.readByte();

		// Any other count is rejected before any field is read.
		if(fieldCount != 6)
			throw new Exception("check metadata");

		for(int i = 0; i < fieldCount; i++)
			this.headerFields[i] = in.readUTF();

		// Non-numeric text throws NumberFormatException; an unknown type is only reported and is
		// still stored.
		this.packageType = Integer.parseInt(this.headerFields[5]);

		if(!(this.packageType == 0 || this.packageType == 1 || this.packageType == 2))
			System.out.println("ERROR: Unknown package type.");

		// Consumes the flag byte that follows the fields.
		in.read();
	}

	public final void loadMetaFromResource( String resourcePath ) throws Exception
	{
		DataInputStream input = new DataInputStream(ContentPackage.class.getResourceAsStream(resourcePath));

		try
		{
			readMeta(input);
		}
		finally
		{
			input.close();
		}
	}

	private void readMeta( DataInputStream in ) throws Exception
	{
		skipHeader(in);

		int metaLen = in.readInt();

		this.metaData = new byte[metaLen];

		in.readFully(this.metaData, 0, metaLen);
	}

	public final void loadEventFromResource( String resourcePath ) throws Exception
	{
		DataInputStream input = new DataInputStream(ContentPackage.class.getResourceAsStream(resourcePath));

		try
		{
			readEventData(input);
		}
		finally
		{
			input.close();
		}
	}

	private void readEventData( DataInputStream in ) throws Exception
	{
		// Other package types have no event block, so eventData is left as it was.
		if(this.packageType == 0)
		{
			skipHeader(in);

			int metaLen = in.readInt();

			skipChunks(in, metaLen);

			int eventLen = in.readInt();
			System.out.println("event data len: " + eventLen);

			this.eventData = new byte[eventLen];

			in.readFully(this.eventData, 0, eventLen);
		}
	}

	public final void loadContentFromResource( String resourcePath ) throws Exception
	{
		DataInputStream input = new DataInputStream(ContentPackage.class.getResourceAsStream(resourcePath));

		try
		{
			readContentData(input);
		}
		finally
		{
			input.close();
		}
	}

	public final void readContentData( DataInputStream in ) throws Exception
	{
		skipHeader(in);

		int metaLen = in.readInt();

		skipChunks(in, metaLen);

		// Only type 0 packages carry an event block ahead of the content.
		if(this.packageType == 0)
		{
			int eventLen = in.readInt();

			skipChunks(in, eventLen);
		}

		int contentLen = in.readInt();

		this.contentData = new byte[contentLen];

		in.readFully(this.contentData, 0, contentLen);
	}

	private static void skipHeader( DataInputStream in ) throws Exception
	{
		byte fieldCount = in.readByte();

		for(int i = 0; i < fieldCount; i++)
			in.readUTF();

		// The flag byte must be present; a stream ending here fails.
		if(in.skipBytes(1) != 1)
		{
			System.out.println("problem with skipping the bytes: flags");
			throw new Exception();
		}
	}

	/**
	 * Example: 1300 bytes reads two 512-byte chunks, then a 276-byte remainder. Read failures are
	 * printed and swallowed, so the caller continues from wherever the stream stopped.
	 */
	private static void skipChunks( DataInputStream in, int totalBytes )
	{
		byte[] chunk = new byte[512];

		try
		{
			int remaining = totalBytes;

			while(remaining >= 512)
			{
				in.readFully(chunk);
				remaining -= 512;
			}

			in.readFully(new byte[remaining]);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final String getName()
	{
		return this.headerFields[0];
	}

	public final void setName( String value )
	{
		this.headerFields[0] = value;
	}

	public final String getVersion()
	{
		return this.headerFields[1];
	}

	public final void setVersion( String value )
	{
		this.headerFields[1] = value;
	}

	public static int computeHeaderSize( byte[] raw )
	{
		DataInputStream input = new DataInputStream(new ByteArrayInputStream(raw));

		// Field count comes straight from the first byte, which is then skipped; each UTF field
		// costs its two-byte length plus its bytes.
		int fieldCount = raw[0];
		int offset = 1;

		try
		{
			input.skipBytes(1);

			for(int i = 0; i < fieldCount; i++)
			{
				int strLen = input.readUnsignedShort();

				offset += 2 + strLen;

				input.skipBytes(strLen);
			}

			// Adds the flag byte and the four-byte metadata length; six 3-byte fields give 1 + 6 ×
			// 5 + 1 + 4 = 36.
			offset++;
			offset += 4;
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			offset = -1;
		}

		return offset;
	}

	public final int readMetaLength( byte[] raw )
	{
		DataInputStream input = new DataInputStream(new ByteArrayInputStream(raw));
		int metaLen = -1;

		try
		{
			skipHeader(input);
			metaLen = input.readInt();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return metaLen;
	}

	public final int computeTotalSize( byte[] raw )
	{
		int headerSize;

		if((headerSize = computeHeaderSize(raw)) == -1)
			return -1;

		int metaSize;

		if((metaSize = readMetaLength(raw)) == -1)
			return -1;

		// Header plus metadata length, the metadata itself, and the four-byte length prefix that
		// follows it; a failure in either helper gives -1.
		return headerSize + metaSize + 4;
	}

	public final int readEventLength( byte[] raw )
	{
		DataInputStream input = new DataInputStream(new ByteArrayInputStream(raw));
		int eventLen = -1;

		try
		{
			skipHeader(input);

			int metaLen = input.readInt();

			// The whole package is in memory, so the metadata is skipped in one call.
			input.skipBytes(metaLen);

			eventLen = input.readInt();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return eventLen;
	}

	public final boolean isMidiPackage()
	{
		String contentType;

		if(this.packageType == 2)
		{
			// Only type 2 packages are checked, and the content type is lowered first so the match
			// ignores case.
			contentType = getField(3).toLowerCase();

			if(contentType.compareTo("audio/midi") == 0)
				return true;
		}

		return false;
	}
}
