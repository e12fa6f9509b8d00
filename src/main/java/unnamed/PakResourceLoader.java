/*
 * Loads images and streams either from a plain resource path or from an entry inside a numbered
 * .pak file. A path, optionally remapped through the override table in Placeholders.emptyText,
 * becomes a locator holding the pak number in its low 16 bits and the entry index above them. The
 * most recently read pak stays cached in pakData and pakId.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class PakResourceLoader
{
	public static byte[] pakData;
	public static int pakId = -1;

	public static Image loadImage( String sPath )
	{
		String  filename = sPath;
		int     retval;

		if(Placeholders.emptyText != null)
			filename = findOverride(filename, Placeholders.emptyText);

		if((retval = parseLocator(filename)) == -1)
			return ResourceLoader.loadImage(sPath);

		byte[] buf = readPakEntry(retval);

		// With an override table set, an unreadable pak entry falls back to the plain resource
		// path.
		if(!(Placeholders.emptyText == null || buf != null))
			return ResourceLoader.loadImage(sPath);

		return Image.createImage(buf, 0, buf.length);
	}

	public static final DataInputStream openStream( String sPath )
	{
		String	filename = sPath;
		int     retval;

		if(Placeholders.emptyText != null)
			filename = findOverride(filename, Placeholders.emptyText);

		if((retval = parseLocator(filename)) == -1)
			return ResourceLoader.openStream(sPath);

		byte[] buf = readPakEntry(retval);

		if(!(Placeholders.emptyText == null || buf != null))
			return ResourceLoader.openStream(sPath);

		return new DataInputStream(new ByteArrayInputStream(buf));
	}

	private static byte[] readPakEntry( int locator )
	{
		byte[]	data = null;
		int		file = locator & 65535;
		int		index = locator >>> 16;

		// Reloads only when a different pak is asked for; consecutive reads from one pak reuse its
		// bytes.
		if(file != pakId)
		{
			pakData = null;
			pakData = ResourceLoader.readBytes("/" + file + ".pak");
			pakId = file;
		}

		try
		{
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(pakData));
			int i = -1;

			try
			{
				int j = 0;

				// Each entry is a length-prefixed block; skip blocks until the wanted index is reached
				while(true)
				{
					// Example for index 2: reads and skips entries 0 and 1, then reads entry 2's
					// length and breaks before its bytes.
					if(j > 0)
					{
						j -= (int)stream.skip(j);
						continue;
					}

					i++;
					j = stream.readInt();

					if(index == i)
						break;
				}

				data = new byte[j];
				stream.readFully(data);
			}
			finally
			{
				stream.close();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return data;
	}

	private static int parseLocator( String filename )
	{
		// Only names starting with '?' are locators. Example: "?312?5" gives pak 3 and index 12 +
		// 5 = 17, returned as 3 | 17 << 16.
		if(filename.charAt(0) != '?')
			return -1;

		// The pak number is the single digit right after the '?'.
		int chr = filename.charAt(1) - 48;
		int retval;

		int i = filename.lastIndexOf('?');

		retval = Integer.parseInt(filename.substring(2, i));

		if(i + 1 < filename.length())
			retval += Integer.parseInt(filename.substring(i + 1));

		return chr | retval << 16;
	}

	private static String findOverride( String filename, String overrideTable )
	{
		if(overrideTable == null)
			return filename;

		int i;

		if((i = overrideTable.indexOf(filename)) < 0)
			return filename;

		i += filename.length();

		// The filename must be followed directly by '?' in the table; the result runs from that
		// '?' through the next one, e.g. "?312?".
		if(overrideTable.charAt(i) != '?')
			return filename;

		int j = overrideTable.indexOf("?", i + 1);

		return overrideTable.substring(i, j + 1);
	}
}
