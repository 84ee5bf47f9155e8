/*
 * Wraps an Android AlertDialog as a page. attach builds the dialog from whichever of title,
 * message and icon are set. PageHost then shows the dialog over the current page instead of
 * swapping views. attach must run before that, because getDialog returns null until then. getView
 * returns null, so no content view is installed.
 */
package app.ui3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import app.screen.Screen;

/**
 * Dialog page.
 */
public final class AlertPage extends BasePage
{
    private AlertDialog dialog;
    private String title;
    private String message;
    private Image icon;

    /** Any of the three may be null: that part is left out of the dialog. */
    public AlertPage(String title, String message, Image icon)
    {
        this.title = title;
        this.message = message;
        this.icon = icon;
    }

    @Override
    public final void attach(Screen screen)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(screen.getActivity());

        if(title != null)
            builder.setTitle(title);

        if(message != null)
            builder.setMessage(message);

        if(icon != null)
            builder.setIcon(new BitmapDrawable(icon.getBitmap()));

        // The user can dismiss the dialog, for example with the back key.
        builder.setCancelable(true);

        dialog = builder.create();
    }

    @Override
    public final View getView()
    {
        return null;
    }

    @Override
    public final void detachView()
    {
        // After this call, getDialog returns null until attach builds a new dialog.
        dialog = null;
    }

    public final Dialog getDialog()
    {
        return dialog;
    }
}
