/*
 * Three outcome hooks: success with a typed payload, failure with a long status, or error.
 */
package com.elrolin.cloudprinter.utils;

public interface PayloadCallBack<T>{

    void success(T payload);

    void failed(long status);

    void error();

}
