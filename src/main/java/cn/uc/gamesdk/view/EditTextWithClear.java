/*
 * Wraps an EditText and a small clear icon in a RelativeLayout, with the icon pinned to the
 * field's right edge. Every constructor stores the id first, then builds both views, then wires
 * listeners, because building uses the id for setId and the alignment rule. The icon stays hidden
 * until the field has text, and tapping it empties the field, which hides it again through the
 * text watcher.
 */
package cn.uc.gamesdk.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.util.ImageLoader;

/**
 * 类功能描述: 自定义编辑框控件，点击一键删除输入内容
 *
 */
public class EditTextWithClear extends RelativeLayout {

	EditText editText;
    ImageView clearButton;
    /**
     * Static, so the icon image is loaded once and shared by every instance.
     */
    private static BitmapDrawable deleteDrawable;
    /**
     * Used as the EditText's id and as the ALIGN_RIGHT anchor for the clear icon, so it must be
     * unique within this layout.
     */
    private int editTextId;

    public EditTextWithClear(Context context, int editTextId){
        super(context);
        this.editTextId = editTextId;
        initViews();
        bindListeners();
    }
    public EditTextWithClear(Context context, AttributeSet attrs, int editTextId) {
        super(context, attrs);
        this.editTextId = editTextId;
        initViews();
        bindListeners();
    }

    public EditTextWithClear(Context context, AttributeSet attrs, int defStyle, int editTextId) {
        super(context, attrs, defStyle);
        this.editTextId = editTextId;
        initViews();
        bindListeners();
    }

    private void initViews(){
        if(deleteDrawable == null)
        {
            deleteDrawable = ImageLoader.loadDrawable(getContext(),"ucgamesdk/images/uc_delete.png");
        }
        editText = new EditText(getContext());
        RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        inputParams.setMargins(0, 0, 0, 0);
        inputParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        inputParams.addRule(CENTER_IN_PARENT, TRUE);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setLayoutParams(inputParams);
        editText.setId(editTextId);
        editText.setBackgroundColor(0);
        
        clearButton = new ImageView(getContext());
        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(AppUtils.dipToPx(24), AppUtils.dipToPx(24));
        inputParams.setMargins(0, 0, 0, 0);
        deleteParams.addRule(CENTER_IN_PARENT, TRUE);
        // Anchors the icon's right edge to the EditText's right edge, placing it inside the end of
        // the input area.
        deleteParams.addRule(ALIGN_RIGHT, editTextId);
        clearButton.setLayoutParams(deleteParams);
        clearButton.setBackgroundDrawable(deleteDrawable);
        addView(editText);
        addView(clearButton);
    }
    private void bindListeners(){
        if(editText != null && clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					editText.setText("");
				}
			});
            // Starts hidden because a new field is empty.
            clearButton.setVisibility(GONE);
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // count is the number of characters inserted, so a deletion hides the icon
                    // here even when text remains; afterTextChanged runs afterwards and sets the
                    // final visibility from the full text length.
                    if (count > 0) {
                        clearButton.setVisibility(VISIBLE);
                    } else {
                        clearButton.setVisibility(GONE);
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after onTextChanged for the same edit, so the icon ends visible exactly
                    // when the field holds text, including after the clear icon sets it to "".
                    if (s.toString().length() > 0) {
                        clearButton.setVisibility(VISIBLE);
                    } else {
                        clearButton.setVisibility(GONE);
                    }
                }
            });
        }
    }
    /**
     * 获得输入框，用于获得输入文本
     */
    public EditText getEditText() {
        return editText;
    }

}
