package app.platform;

import android.app.Activity;

/**
 * Platform services the game reaches through its host.
 */
public interface PlatformHost
{
    Activity getActivity();

    String getAppProperty(String key);

    /** Hands the URL to the platform; true when the application must exit first. */
    boolean platformRequest(String url);

    int getMode();
}
