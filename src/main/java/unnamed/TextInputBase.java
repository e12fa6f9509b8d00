/*
 * Adds no members; Buffer inherits ScreenText and ActionKeys through it.
 */
package unnamed;

public abstract class TextInputBase extends ScreenText
{
}
