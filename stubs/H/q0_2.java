package H;

import android.view.Window;

/**
 * Stand-in for the library helper that MyQtActivity hands its window to at start: the window lays
 * out behind the system bars, whose insets computeInsets then reports to the game.
 */
public final class q0_2
{
    public static void a(Window window)
    {
        window.setDecorFitsSystemWindows(false);
    }
}
