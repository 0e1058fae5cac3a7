/**
 * Counts calls in one shared counter and returns true on every frameSkip-th call, then restarts
 * the count.
 */
public final class FrameTimer
{
    public static int ticks;

    static
    {
        ticks = 0;
    }

    public static boolean tick(int frameSkip)
    {
        ticks++;
        if(ticks >= frameSkip)
        {
            ticks = 0;
            return true;
        } else
        {
            return false;
        }
    }
}
