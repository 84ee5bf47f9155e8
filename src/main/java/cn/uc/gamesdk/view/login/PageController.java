/*
 * Ties a BaseLayout to the Activity that shows it. The constructor builds the layout through
 * createLayout and then calls setup; show installs the layout as the activity's content and then
 * calls onLayoutReady; close finishes the activity. The context is held weakly and show and close
 * cast it to Activity, so the controller must be created with an Activity that is still reachable
 * when they run. The remaining helpers read and write check boxes and edit texts by ID under a
 * given root view.
 */
package cn.uc.gamesdk.view.login;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.uc.gamesdk.view.ViewNavigator;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base page controller that shows its layout in the hosting activity.
 */
public abstract class PageController {
	public WeakReference contextRef;
	private BaseLayout rootLayout;

    public PageController(Context context) {
        this.contextRef = new WeakReference(context);
        // createLayout and setup run inside this constructor, before any subclass fields are
        // initialized. setup runs after the layout is stored, so getLayout already returns it
        // there.
        this.rootLayout = createLayout(context);
        this.setup();
    }
    
    public abstract BaseLayout createLayout(Context context);

    public abstract void onLayoutReady();

    public abstract void onRelease();

    public abstract void setup();

    public BaseLayout getLayout() {
        return this.rootLayout;
    }

    public void show() {
        Activity activity = (Activity) this.getContext();
        activity.setContentView(this.rootLayout);
        // Called after setContentView, so the layout is attached when this hook runs.
        this.onLayoutReady();
    }

    public void close() {
        Activity activity = (Activity) this.getContext();
        activity.finish();
    }
    
    public Context getContext() {
        // Returns null once the referenced context has been garbage collected.
        return (Context) this.contextRef.get();
    }

    /**
     * A null root or a missing view gives false. A view with this ID that is not a CheckBox throws
     * ClassCastException; the same applies to the other lookup helpers and their expected types.
     */
    protected boolean isChecked(View root, int id) {
        if (null != root) {
            CheckBox check = (CheckBox) root.findViewById(id);
            if (null != check) {
                return check.isChecked();
            }
        }
        return false;
    }

    protected void setChecked(View root, int id, boolean checked) {
        if (null != root) {
            CheckBox check = (CheckBox) root.findViewById(id);
            if (null != check) {
                check.setChecked(checked);
            }
        }
    }

    protected void setCheckEnabled(View root, int id, boolean enabled) {
        if (null != root) {
            CheckBox check = (CheckBox) root.findViewById(id);
            if (null != check) {
                check.setEnabled(enabled);
            }
        }
    }

    protected void setText(View root, int id, String text) {
        if (null != root) {
            EditText edit = (EditText) root.findViewById(id);
            if (null != edit) {
                // A null text is written as an empty string.
                edit.setText(null == text ? "" : text);
            }
        }
    }

    protected String readText(View root, int id) {
        if (null != root) {
            EditText edit = (EditText) root.findViewById(id);
            if (null != edit) {
                return edit.getText().toString();
            }
        }
        // The empty string is returned when root is null or no view has the ID, so callers cannot
        // tell a missing field from an empty one.
        return "";
    }

    protected boolean matchesPattern(String input, String pattern) {
        // An empty pattern accepts any input. Otherwise matches() requires the whole input to
        // match, so \d{6} accepts 123456 but not 1234567. The pattern is compiled anew on every
        // call.
        if (pattern.length() > 0) {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(input);
            return m.matches();
        }
        return true;
    }

    public void showMessage(String title, String message, int type, String code) {
        ViewNavigator.showMessage(title, message, type, code);
    }

}
