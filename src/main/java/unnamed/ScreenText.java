/*
 * Adds left and right label character arrays on top of ActionKeys.
 */
package unnamed;

public abstract class ScreenText extends ActionKeys
{
    public char[] leftLabel;
    public char[] rightLabel;
}
