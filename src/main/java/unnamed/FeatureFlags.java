/*
 * Answers feature-flag lookups by key, reporting every key as disabled.
 */
package unnamed;

public final class FeatureFlags
{
	private FeatureFlags()
	{
	}

	public static boolean isEnabled( String key )
	{
		switch(key.length())
		{
		}

		return false;
	}
}
