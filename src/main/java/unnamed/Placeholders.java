/*
 * Holds one shared String constant, emptyText, set to null.
 */
package unnamed;

public final class Placeholders
{

  public static final String emptyText = null;

  public Placeholders()
  {
  }

}
