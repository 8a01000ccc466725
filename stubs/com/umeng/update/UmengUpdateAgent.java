/*
 * Stand-in for the Umeng update SDK, which no package registry serves and whose update service
 * can't be had here: the check finds no newer version, so it does nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
