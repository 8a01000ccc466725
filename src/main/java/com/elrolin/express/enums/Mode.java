package com.elrolin.express.enums;

/**
 * Whether one or several items can be open at the same time.
 */
public enum Mode{
    /**
     * With Single, only one item may be open at a time.
     */
    Single, Multiple;
}
