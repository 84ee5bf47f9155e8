/*
 * Builds the login card, a 300dp-wide rounded panel centered on the dimmed screen. The card holds
 * an account input row, a password row, a remember-password and forgot-password row, register and
 * login buttons, a hint row and an account list. Rows are stacked by RelativeLayout BELOW rules
 * that name the row IDs from BaseLayout, so each row's ID and the anchor that refers to it must
 * agree. The protected create methods are overridable hooks; the private add methods insert their
 * results in a fixed order and skip a null. No listeners are attached here; other code finds the
 * widgets by ID.
 */
package cn.uc.gamesdk.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.util.ImageLoader;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.view.DrawableUtil;
import cn.uc.gamesdk.view.EditTextWithClear;

public class LoginLayout extends BaseLayout {
    /**
     * Assigned in addListView and read by onTouchEvent.
     */
    private ListView accountListView = null;

    public LoginLayout(Context context) {
        super(context);
    }

    @Override
    protected void initContent() {
        RelativeLayout content = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams accountParams = createParams(toPixels(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The negative top margin raises the vertically centered card by 25dp; at density 2 the
        // card is 600px wide and sits 50px above center.
        accountParams.setMargins(0, toPixels(-25), 0, 0);
        accountParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        accountParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        content.setLayoutParams(accountParams);

        Drawable border = DrawableUtil.createRoundDrawable(Color.rgb(242, 242, 242), Color.GRAY);
        content.setBackgroundDrawable(border);
        // The card itself can take focus in touch mode, so focus can rest on it rather than on an
        // input field.
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);

        // Call order sets child order. addListView runs last, so once the list has height it is
        // drawn over the rows beneath the account row.
        addAccountRow(content);
        addPasswordRow(content);
        addRememberRow(content);
        addButtonRow(content);
        addHintRow(content);
        addListView(content);
        // root is this layout itself (see BaseLayout.dimRootView), so the card becomes its direct
        // child.
        root.addView(content);
    }

    private void addListView(RelativeLayout content) {
        accountListView = new ListView(getContext());
        accountListView.setId(ID_ACCOUNT_LIST);
        // A height of 0 keeps the list collapsed until its layout params change. The -5dp top
        // margin tucks it 5dp under the account row, and the 20dp and 15dp side margins inset it
        // within the card.
        RelativeLayout.LayoutParams listViewParams = createMarginParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, toPixels(20),
                toPixels(-5), toPixels(15), 0);
        listViewParams.addRule(RelativeLayout.BELOW, ID_ACCOUNT_ROW);
        accountListView.setLayoutParams(listViewParams);
        accountListView.setFooterDividersEnabled(false);

        accountListView.setScrollingCacheEnabled(true);
        // ALWAYS_SCROLL makes the list scroll to its last item whenever its data changes.
        accountListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        accountListView.setDivider(new ColorDrawable(Color.rgb(192, 192, 192)));
        accountListView.setDividerHeight(1);
        content.addView(accountListView);
    }

    private void addAccountRow(RelativeLayout content) {
        // The cast requires any override of createInputRow to return a LinearLayout. A null result
        // leaves the row out, and rows anchored BELOW its ID are then placed as if that rule were
        // absent.
        LinearLayout row = (LinearLayout) createInputRow(getAccountLabel());
        if (null != row) {
            content.addView(row);
        }
    }

    private void addPasswordRow(RelativeLayout content) {
        LinearLayout row = (LinearLayout) createPasswordRow();
        if (null != row) {
            content.addView(row);
        }
    }

    private void addRememberRow(RelativeLayout content) {
        // There is no cast here, so an override may return any View type or null.
        View row = createRememberRow();
        if (null != row) {
            content.addView(row);
        }
    }

    private void addButtonRow(RelativeLayout content) {
        // An override of createButtonRow must return a LinearLayout or null; the hint row is
        // anchored below this row's ID 16.
        LinearLayout row = (LinearLayout) createButtonRow();
        if (null != row) {
            content.addView(row);
        }
    }

    private void addHintRow(RelativeLayout content) {
        // The cast requires createHintRow overrides to return a RelativeLayout.
        RelativeLayout row = (RelativeLayout) createHintRow();
        if (null != row) {
            content.addView(row);
        }
    }

    protected View createInputRow(String label) {
        Drawable accountLayoutDrawable = DrawableUtil.createRoundDrawable(Color.WHITE, Color.GRAY);
        LinearLayout accountLayout = new LinearLayout(getContext());
        // The margins are 10, 20, 10 and 3 dp; the 20dp top margin spaces this first row from the
        // top of the card.
        RelativeLayout.LayoutParams accountParams = createMarginParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, toPixels(10), toPixels(20), toPixels(10), toPixels(3));
        accountLayout.setOrientation(LinearLayout.HORIZONTAL);
        accountLayout.setLayoutParams(accountParams);

        accountLayout.setBackgroundDrawable(accountLayoutDrawable);
        accountLayout.setId(ID_ACCOUNT_ROW);
        // This padding is in raw pixels, unlike the margins, which go through toPixels.
        accountLayout.setPadding(0, 5, 0, 5);
        TextView leftLabel = WidgetFactory.createPlainTextView(getContext());
        leftLabel.setId(ID_ACCOUNT_LABEL);
        LinearLayout.LayoutParams leftLabelParams = createLinearParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                toPixels(40), toPixels(5), 0, toPixels(5), 0);
        leftLabelParams.gravity = Gravity.CENTER_VERTICAL;
        leftLabel.setLayoutParams(leftLabelParams);
        leftLabel.setText(label);
        accountLayout.addView(leftLabel);
        // The 3 passed here is the ID that the password edit text names in setNextFocusUpId, and
        // the 5 set as next-focus-down below is the number the password row passes to its own
        // EditTextWithClear. Together they link focus up and down between the two fields. The
        // wrapper itself then gets ID 666.
        final EditTextWithClear accountField = new EditTextWithClear(getContext(), ID_ACCOUNT_INPUT);
        // The field takes the remaining width minus a 30dp right margin, and the arrow icon fills
        // that gap.
        LinearLayout.LayoutParams accountFieldParams = createLinearParams(ViewGroup.LayoutParams.FILL_PARENT,
                toPixels(40), 0, 0, toPixels(30), 0);
        accountFieldParams.gravity = Gravity.CENTER_VERTICAL;
        accountField.setGravity(Gravity.CENTER_VERTICAL);
        accountField.setId(ID_INPUT_FIELD);
        accountField.getEditText().setNextFocusDownId(ID_NEXT_FOCUS_PASSWORD);
        accountField.getEditText().setSingleLine(true);
        accountField.getEditText().setText("");
        accountField.getEditText().setTextColor(Color.rgb(102, 102, 102));

        accountField.setBackgroundColor(Color.rgb(255, 255, 255));
        accountField.getEditText().setHint(getAccountHint());
        accountField.setPadding(0, 0, 0, 0);
        accountField.getEditText().setTextSize(DEFAULT_TEXT_SIZE);
        accountField.setLayoutParams(accountFieldParams);
        accountLayout.addView(accountField);

        //right arrow icon
        ImageView arrowIconImageView = new ImageView(getContext());
        arrowIconImageView.setId(ID_ARROW_ICON);
        arrowIconImageView.setImageDrawable(ImageLoader.loadDrawable(getContext(), "ucgamesdk/images/uc_arrowbottom.png"));
        // A width of 30dp with a -30dp left margin adds nothing to the row's width. The icon
        // starts at the field's right edge and sits inside the field's 30dp right margin.
        LinearLayout.LayoutParams arrowIconIVParams = createLinearParams(toPixels(30), toPixels(30),
                toPixels(-30), 0, 0, 0);
        arrowIconIVParams.gravity = Gravity.CENTER_VERTICAL;
        arrowIconImageView.setLayoutParams(arrowIconIVParams);

        accountLayout.addView(arrowIconImageView);

        return accountLayout;
    }

    /**
     * Overridable hook for the account hint; getAccountLabel further down is the matching hook for
     * the label.
     */
    protected String getAccountHint() {
        return "UC账号/手机号码/邮箱";
    }

    protected View createPasswordRow() {
        Drawable passwordLayoutDrawable = DrawableUtil.createRoundDrawable(Color.WHITE, Color.GRAY);
        LinearLayout passwordLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams passwordParams = createMarginParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, toPixels(10), toPixels(3), toPixels(10), toPixels(3));
        // Anchored under the account row (ID 1); the remember row in turn anchors under this row's
        // ID 4.
        passwordParams.addRule(RelativeLayout.BELOW, ID_ACCOUNT_ROW);
        passwordLayout.setId(ID_PASSWORD_ROW);
        passwordLayout.setGravity(Gravity.CENTER);
        passwordLayout.setLayoutParams(passwordParams);
        passwordLayout.setBackgroundDrawable(passwordLayoutDrawable);
        passwordLayout.setPadding(0, 5, 0, 5);
        TextView leftLabel = WidgetFactory.createPlainTextView(getContext());
        LinearLayout.LayoutParams leftLabelParams = createLinearParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                toPixels(40), toPixels(5), 0, toPixels(5), 0);
        leftLabelParams.gravity = Gravity.CENTER_VERTICAL;
        leftLabel.setLayoutParams(leftLabelParams);
        leftLabel.setText(PASSWORD_LABEL);
        passwordLayout.addView(leftLabel);
        // The number 5 matches the account edit text's setNextFocusDownId, so moving focus down
        // from the account field lands here.
        final EditTextWithClear passwordField = new EditTextWithClear(getContext(), ID_NEXT_FOCUS_PASSWORD);
        // The field fills the remaining width minus a 6dp right margin.
        LinearLayout.LayoutParams passwordFieldParams = createLinearParams(ViewGroup.LayoutParams.FILL_PARENT,
                toPixels(40), 0, 0, toPixels(6), 0);
        passwordFieldParams.gravity = Gravity.CENTER_VERTICAL;
        passwordField.setLayoutParams(passwordFieldParams);
        passwordField.setBackgroundColor(Color.rgb(255, 255, 255));
        // Both the password input type and the transformation method set below mask the typed
        // characters.
        passwordField.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.getEditText().setHint(PASSWORD_HINT);
        passwordField.getEditText().setNextFocusUpId(ID_ACCOUNT_INPUT);
        passwordField.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordField.setId(ID_PASSWORD_INPUT);
        passwordField.getEditText().setTextColor(Color.rgb(102, 102, 102));
        passwordField.getEditText().setTextSize(DEFAULT_TEXT_SIZE);

        passwordField.setPadding(0, 0, 0, 0);
        passwordLayout.addView(passwordField);
        // hidden tip shown for a randomly generated password
        TextView tip = new TextView(getContext());
        LinearLayout.LayoutParams tipLayoutParams = createLinearParams(ViewGroup.LayoutParams.FILL_PARENT,
                toPixels(35), 0, 0, toPixels(12), 0);

        tipLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        tip.setGravity(Gravity.CENTER_VERTICAL);
        tip.setLayoutParams(tipLayoutParams);
        tip.setBackgroundColor(Color.rgb(255, 255, 255));
        // ID 9 lets other code find this tip and reveal it.
        tip.setId(ID_RANDOM_TIP);

        tip.setTextColor(Color.rgb(0, 80, 180));
        tip.setTextSize(DEFAULT_TEXT_SIZE);
        tip.setClickable(true);
        // GONE rather than INVISIBLE, so the tip takes no width and the password field fills the
        // row until the tip is shown.
        tip.setVisibility(View.GONE);
        tip.setPadding(toPixels(8), 0, 0, 0);
        tip.setText("随机密码,请及时修改");
        passwordLayout.addView(tip);
        return passwordLayout;
    }

    protected View createRememberRow() {
        RelativeLayout remberRememdberPasswordLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rememdberPasswordParams = createMarginParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, toPixels(10), toPixels(6), toPixels(7), toPixels(6));

        // Anchored under the password row (ID 4).
        rememdberPasswordParams.addRule(RelativeLayout.BELOW, ID_PASSWORD_ROW);
        remberRememdberPasswordLayout.setLayoutParams(rememdberPasswordParams);
        remberRememdberPasswordLayout.setId(ID_REMEMBER_ROW);

        CheckBox rememberPassword = new CheckBox(getContext());
        RelativeLayout.LayoutParams rememberPasswordParams = createMarginParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                toPixels(28), 0, 0, 0, 0);
        // The one-argument addRule sets the rule to TRUE.
        rememberPasswordParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rememberPassword.setLayoutParams(rememberPasswordParams);
        rememberPassword.setChecked(false);
        // The 25dp left padding sets where the label text begins, measured from the checkbox's
        // left edge.
        rememberPassword.setPadding(toPixels(25), 0, 0, 0);
        rememberPassword.setButtonDrawable(DrawableUtil.createCheckDrawable());
        rememberPassword.setText(REMEMBER_LABEL);
        rememberPassword.setId(ID_REMEMBER_CHECKBOX);
        rememberPassword.setTextColor(Color.rgb(0x77, 0x77, 0x77));
        rememberPassword.setTextSize(DEFAULT_TEXT_SIZE);
        // INVISIBLE rather than GONE, so the checkbox still takes its 28dp height. The row's size
        // and the forget link's position are the same whether or not the checkbox is shown.
        rememberPassword.setVisibility(View.INVISIBLE);
        remberRememdberPasswordLayout.addView(rememberPassword);

        TextView forgetPassword = WidgetFactory.createLinkTextView(getContext());
        RelativeLayout.LayoutParams forgetPasswordParams = createMarginParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                toPixels(25), 0, toPixels(3), toPixels(6), 0);
        // Right-aligned, opposite the checkbox, with a 3dp top margin and a 6dp right margin.
        forgetPasswordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        forgetPassword.setLayoutParams(forgetPasswordParams);
        forgetPassword.setText(FORGET_LABEL);
        forgetPassword.setId(ID_FORGET_LINK);

        remberRememdberPasswordLayout.addView(forgetPassword);

        return remberRememdberPasswordLayout;
    }

    protected View createButtonRow() {
        LinearLayout registerLoginButtonLayout = new LinearLayout(getContext());
        // Two 130dp buttons plus the 20dp gap take 280dp. That fits in the 283dp left inside the
        // 300dp card after the 10dp and 7dp side margins.
        RelativeLayout.LayoutParams buttonLayoutParams = createMarginParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, toPixels(10), toPixels(6),
                toPixels(7), toPixels(15));
        // Anchored under the remember row (ID 15).
        buttonLayoutParams.addRule(RelativeLayout.BELOW, ID_REMEMBER_ROW);
        registerLoginButtonLayout.setLayoutParams(buttonLayoutParams);
        registerLoginButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        registerLoginButtonLayout.setId(ID_BUTTON_ROW);

        // create register button
        Button registerButton = WidgetFactory.createGrayButton(getContext());
        LinearLayout.LayoutParams buttonParams = createLinearParams(toPixels(130), toPixels(40), 0, 0, 0, 0);
        registerButton.setLayoutParams(buttonParams);
        registerButton.setText(REGISTER_LABEL);
        registerButton.setId(ID_REGISTER_BUTTON);
        registerLoginButtonLayout.addView(registerButton);
        // login button
        Button loginButton = WidgetFactory.createOrangeButton(getContext());
        // The 20dp left margin is the only gap between the register and login buttons.
        LinearLayout.LayoutParams loginParams = createLinearParams(toPixels(130), toPixels(40), toPixels(20), 0, 0, 0);
        loginButton.setLayoutParams(loginParams);
        loginButton.setText(LOGIN_LABEL);
        loginButton.setId(ID_LOGIN_BUTTON);
        registerLoginButtonLayout.addView(loginButton);
        return registerLoginButtonLayout;
    }

    protected View createHintRow() {
        RelativeLayout layout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = createMarginParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, toPixels(3), toPixels(4));
        // Anchored under the button row (ID 16).
        layoutParams.addRule(RelativeLayout.BELOW, ID_BUTTON_ROW);
        layout.setId(ID_HINT_ROW);
        layout.setLayoutParams(layoutParams);
        // create login tips
        if (CallbackDispatcher.getUserLogin() != null) {
            TextView hintView = WidgetFactory.createLinkTextView(getContext());
            RelativeLayout.LayoutParams hintParams = createMarginParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    toPixels(25), 0, 0, toPixels(11), toPixels(4));
            // -1 is the value of RelativeLayout.TRUE, so these two rules pin the hint to the row's
            // top-right corner.
            hintParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            hintParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            hintView.setLayoutParams(hintParams);
            hintView.setText(getLoginTitle());
            hintView.setId(ID_HINT_TEXT);
            layout.addView(hintView);
        }
        return layout;
    }

    protected String getLoginTitle() {
        // A non-empty GlobalState.nickName gives that name followed by the login suffix, so "abc"
        // becomes "abc登录"; otherwise the default title is used.
        return !StringUtil.isEmpty(GlobalState.nickName) ? GlobalState.nickName + "登录" : "游戏账号登录";
    }

    protected String getAccountLabel() {
        return ACCOUNT_LABEL;
    }

    /**
     * Returns a new view that this class does not add to the layout. It is a full-width, 30dp-high
     * white strip holding black text with ID 18 and no text set.
     */
    public View createFooterView() {
        RelativeLayout footerView = new RelativeLayout(getContext());
        footerView.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView footerText = new TextView(getContext());
        footerText.setId(ID_FOOTER_TEXT);
        footerText.setTextSize(DEFAULT_TEXT_SIZE);
        footerText.setBackgroundColor(Color.WHITE);
        footerText.setPadding(toPixels(5), 0, 0, 0);
        footerText.setGravity(Gravity.CENTER_VERTICAL);
        footerText.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams accountFieldParams = createMarginParams(ViewGroup.LayoutParams.FILL_PARENT,
                toPixels(30), 0, 0, 0, 0);
        footerText.setLayoutParams(accountFieldParams);
        footerView.addView(footerText);
        return footerView;
    }

    /**
     * These are compile-time constants, so they are inlined and available even though the row
     * builders run from the BaseLayout constructor.
     */
    private final static String TIP_TEXT = "随机密码,请及时修改";
    private final static String REMEMBER_LABEL = "记住密码";
    private final static String FORGET_LABEL = "忘记密码";
    private final static String REGISTER_LABEL = "注册";
    private final static String LOGIN_LABEL = "登录";
    private final static String DEFAULT_TITLE = "游戏账号登录";
    private final static String ACCOUNT_HINT = "UC账号/手机号码/邮箱";
    private final static String PASSWORD_HINT = "请输入密码";
    private final static String ACCOUNT_LABEL = "账号:";
    private final static String PASSWORD_LABEL = "密码:";

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs before the base handler. If the field holds a visible list, the list is collapsed
        // to GONE; BaseLayout then hides the keyboard and returns false.
        if (accountListView != null && accountListView.getVisibility() == View.VISIBLE) {
            accountListView.setVisibility(View.GONE);
        }
        return super.onTouchEvent(event);
    }

}
