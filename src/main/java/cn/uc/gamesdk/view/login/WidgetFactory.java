/*
 * Static builders for the login widgets: gray and orange gradient buttons, a plain white label, a
 * blue clickable link and an input text style, all at 15sp. LoginLayout calls the button and text
 * view builders while building its rows, and it reads DEFAULT_TEXT_SIZE through BaseLayout.
 */
package cn.uc.gamesdk.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class WidgetFactory {
	public static final int DEFAULT_TEXT_SIZE = 15;

    static public Button createGrayButton(Context context) {
        Button button = new Button(context);
        int startColor = Color.rgb(0xf1, 0xf1, 0xf1);
        int endColor = Color.rgb(0xe0, 0xe0, 0xe0);
        // The gradient runs from the lighter color at the top to the darker one at the bottom. The
        // 8 corner radius and 1 stroke width are raw pixels and are not scaled by density.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { startColor,
                endColor });
        drawable.setCornerRadius(8);
        drawable.setStroke(1, Color.parseColor("#bbbbbb"));
        button.setTextColor(Color.rgb(0x36, 0x36, 0x36));
        button.setBackgroundDrawable(drawable);
        button.setPadding(0, 0, 0, 0);
        // The size is given explicitly in sp. The one-argument setTextSize used by the other
        // builders also means sp, so every widget here ends up at 15sp.
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
        return button;
    }

    static public Button createOrangeButton(Context context) {
        Button button = new Button(context);
        int startColor = Color.rgb(0xff, 0x90, 0x46);
        int endColor = Color.rgb(0xff, 0x60, 0x00);
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { startColor,
                endColor });
        drawable.setCornerRadius(8);
        drawable.setStroke(1, Color.parseColor("#ff5f00"));
        button.setTextColor(Color.rgb(0xfa, 0xfa, 0xfa));
        button.setBackgroundDrawable(drawable);
        button.setPadding(0, 0, 0, 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
        return button;
    }

    static public TextView createPlainTextView(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER_VERTICAL);
        // 15 equals DEFAULT_TEXT_SIZE but is written as a literal, so changing the constant does
        // not change this label.
        text.setTextSize(15);
        text.setBackgroundColor(Color.rgb(255, 255, 255));
        text.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        return text;
    }

    static public TextView createLinkTextView(Context context) {
        TextView text = new TextView(context);
        text.setClickable(true);
        // The same blue is used for LoginLayout's random-password tip.
        text.setTextColor(Color.rgb(0x00, 0x50, 0xb4));
        text.setTextSize(DEFAULT_TEXT_SIZE);
        return text;
    }
    /**
     * Applies the same gray, 15sp text that LoginLayout sets by hand on its account and password
     * fields.
     */
    static public void styleInputText(EditText edit){
        edit.setTextColor(Color.rgb(102, 102, 102));
        edit.setTextSize(DEFAULT_TEXT_SIZE);
    }
}
