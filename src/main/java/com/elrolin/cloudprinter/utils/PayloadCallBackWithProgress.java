/*
 * Adds a progress hook taking an int to the payload callback's three outcomes, so implementers
 * supply all four.
 */
package com.elrolin.cloudprinter.utils;

public abstract class PayloadCallBackWithProgress<T> implements PayloadCallBack<T>{

    public abstract void onProgress(int progress);

}
