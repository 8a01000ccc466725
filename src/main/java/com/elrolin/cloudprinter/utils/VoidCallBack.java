/*
 * Like the payload callback, but success carries no value and failure carries a long status.
 */
package com.elrolin.cloudprinter.utils;

public interface VoidCallBack{

    void success();

    void failed(long status);

    void error();
}
