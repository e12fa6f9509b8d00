package unnamed;

public abstract class ScreenText extends ActionKeys
{
    public char[] mainBuffer;
    public char[] altBuffer;
}
