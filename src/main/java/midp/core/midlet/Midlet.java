package midp.core.midlet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.core.Controller;
import app.net.conn.Connection;
import app.platform.PlatformHost;
import app.screen.Screen;
import app.ui3.CanvasPage;

import java.util.Properties;

/**
 * The MIDlet as the activity drives it: the host statics, the lifecycle and the platform services.
 */
public abstract class Midlet extends Screen implements Controller, PlatformHost
{
    /** States reported by getMode. */
    public static final int PAUSED = 0;
    public static final int ACTIVE = 1;
    public static final int DESTROYED = 2;

    /** The activity as host: post, resource ids, login and payment. */
    public static Connection activity;
    public static Activity context;
    public static Properties properties;

    protected int state = PAUSED;

    protected Midlet()
    {
        attach(context);
    }

    /** Rebinds to a (recreated) activity. */
    public void attach(Activity a)
    {
        Screen.display = a.getWindowManager().getDefaultDisplay();
    }

    public void startApp()
    {
        state = ACTIVE;
        start();
    }

    /** Stops the frame pump, then runs the pause hook. */
    public void freeze()
    {
        CanvasPage.stopRendering();
        state = PAUSED;
        pause();
    }

    protected abstract void start();

    protected abstract void pause();

    @Override
    public Activity getActivity()
    {
        return context;
    }

    @Override
    public void post(Runnable task)
    {
        activity.post(task);
    }

    @Override
    public String getAppProperty(String key)
    {
        return properties.getProperty(key);
    }

    /** tel: URLs open the dialer, others are viewed; the MIDlet need not exit first. */
    @Override
    public boolean platformRequest(String url)
    {
        String action = url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW;
        context.startActivity(new Intent(action, Uri.parse(url)));
        return false;
    }

    @Override
    public int getMode()
    {
        return state;
    }
}
