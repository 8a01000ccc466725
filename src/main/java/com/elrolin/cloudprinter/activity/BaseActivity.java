/*
 * Base for screens that share a title bar. After a layout is set, it looks up the bar and its two
 * buttons and routes their clicks to HandleTitleBarEvent, which subclasses override. Subclasses
 * call setContentView first, then setTitle, setNavBtn, setColor and setBaseTitleTextColor, since
 * those work on the views found there.
 */
package com.elrolin.cloudprinter.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.elrolin.cloudprinter.R;
import com.elrolin.cloudprinter.utils.AppUtils;

/**
 * Screens with the title bar that their layout includes: a left button, the title and a right
 * button, whose clicks go to HandleTitleBarEvent.
 */
public class BaseActivity extends AppCompatActivity {

    public enum TitleBar {
        LEFT, RIGHT
    }

    /**
     * Loaded in onCreate and left for subclasses to apply to their own views.
     */
    protected Animation shake;
    private View titleBar;
    private TextView leftBtn, titleTv, rightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        titleBar = findViewById(R.id.titlebar_layout);
        leftBtn = (TextView) findViewById(R.id.header_left_btn);
        titleTv = (TextView) findViewById(R.id.header_title);
        rightBtn = (TextView) findViewById(R.id.header_right_btn);
        // A layout without titlebar_layout stops here, so no click routing is set up for it.
        if (titleBar == null) {
            return;
        }
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleTitleBarEvent(TitleBar.LEFT, v);
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleTitleBarEvent(TitleBar.RIGHT, v);
            }
        });
    }

    /**
     * Shows each button as its icon, or hides it for 0.
     */
    protected void setNavBtn(int leftIcon, int rightIcon) {
        setNavBtn(leftIcon, "", rightIcon, "");
    }

    /**
     * Each button shows its icon and its text; one with neither is hidden.
     */
    protected void setNavBtn(int leftIcon, String leftText, int rightIcon, String rightText) {
        showNavBtn(leftBtn, leftIcon, leftText);
        showNavBtn(rightBtn, rightIcon, rightText);
    }

    private void showNavBtn(TextView btn, int icon, String text) {
        btn.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        btn.setText(text);
        // INVISIBLE keeps the button's space, so the title stays where it is. With
        // setNavBtn(R.drawable.back, 0), the left button shows the icon, and the right one, with
        // icon 0 and empty text, is hidden.
        btn.setVisibility(icon == 0 && (text == null || text.length() == 0) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Before setContentView has run, titleTv is null and only the window title is set.
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }

    protected void setColor(int color) {
        titleBar.setBackgroundColor(color);
    }

    protected void setBaseTitleTextColor(int color) {
        titleTv.setTextColor(color);
        leftBtn.setTextColor(color);
        rightBtn.setTextColor(color);
    }

    /**
     * Does nothing here; a subclass overrides it to act on LEFT or RIGHT.
     */
    protected void HandleTitleBarEvent(TitleBar component, View v) {
    }

    public void ShowToast(String text) {
        AppUtils.showToast(this, text);
    }

    public void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token selects the window whose keyboard is closed.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
