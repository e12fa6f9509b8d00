/*
 * Reads one numeric value as a short, in the width and signedness chosen by type; unknown types
 * read nothing and return 0.
 */
package unnamed;

import java.io.DataInputStream;

public final class ShortReader
{
	private ShortReader()
	{
	}

	public static final short readShortByType( DataInputStream in, int type ) throws Exception
	{
		short retval = 0;

		switch(type)
		{
		case 0:
			retval = (short)in.readUnsignedByte();
			break;

		case 1:
			retval = (short)in.readUnsignedShort();
			break;

		case 2:
			retval = (short)in.readByte();
			break;

		case 3:
			retval = in.readShort();
			break;
		}

		return retval;
	}
}
