package app.midlet;

import android.content.res.AssetManager;

import midp.core.midlet.Midlet;

/**
 * The game's MIDlet base: its bundled files and its exit.
 */
public abstract class MidletBase extends Midlet
{
    /** Bundled files; the game opens its resource "/x" as archive.open("x"). */
    public AssetManager archive;

    protected MidletBase()
    {
        archive = context.getAssets();
    }

    /** Ends the MIDlet and finishes its activity on the UI thread. */
    public void shutdown()
    {
        state = DESTROYED;
        post(new Runnable()
        {
            @Override
            public void run()
            {
                context.finish();
            }
        });
    }
}
