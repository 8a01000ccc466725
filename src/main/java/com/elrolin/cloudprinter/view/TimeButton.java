package com.elrolin.cloudprinter.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "get code" button: startTimer disables it and counts 60 seconds down on its face; at 0 it
 * shows its own text again and is enabled.
 */
public class TimeButton extends Button {
    private static final int SECONDS = 60;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence label;
    private int left;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (--left > 0) {
                setText(left + "秒后重新获取");
                handler.postDelayed(this, 1000);
            } else {
                setText(label);
                setEnabled(true);
            }
        }
    };

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        label = getText();
    }

    public void startTimer() {
        handler.removeCallbacks(tick);
        left = SECONDS + 1;
        setEnabled(false);
        tick.run();
    }

    public void onDestroy() {
        handler.removeCallbacks(tick);
    }
}
