/*
 * Holds a bit set of state flags in which bit 1 means paused. It calls onPauseChanged or
 * onFlagTwoChanged whenever a change touches bit 1 or bit 2.
 */
package unnamed;

public abstract class FlagSet extends Component
{

    public int flags;

    public FlagSet()
    {
        flags = 0;
    }

    public abstract void onInit();

    public abstract void onReset();

    public abstract void onFlagTwoChanged();

    public abstract void onPauseChanged();

    public final boolean hasFlag(int flag)
    {
        if((flags & flag) > 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final void setFlags(int i, boolean flag)
    {
        if(flag)
        {
            flags |= i;
        } else
        {
            flags &= ~i;
        }
        // The callbacks fire on every set or clear of those bits, even when the stored value did
        // not change.
        if((i & 0x1) > 0)
        {
            onPauseChanged();
        }
        if((i & 0x2) > 0)
        {
            onFlagTwoChanged();
        }
    }

    public final void setPausedFlag(boolean paused)
    {
        setFlags(1, paused);
    }

    public final boolean isPaused()
    {
        return hasFlag(1);
    }
}
