package app.screen;

import android.app.Activity;
import android.view.Display;

/**
 * What the pages see of the running application: its activity, its UI thread and the display.
 */
public abstract class Screen
{
    /** Fallback size for pages without a view; set when the MIDlet attaches to its activity. */
    public static Display display;
    /** Non-zero smooths the stretched canvas buffer; 0 keeps hard pixel edges. */
    public static int filterMode = 1;

    public abstract Activity getActivity();

    /** Runs the task on the UI thread and returns once it has run. */
    public abstract void post(Runnable task);
}
