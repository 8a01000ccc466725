package com.elrolin.express.enums;

/**
 * mode of menu view ejection
 */
public enum ShowMode{
    /**
     * The two ways the menu view can be ejected.
     */
    LayDown, PullOut;
}
