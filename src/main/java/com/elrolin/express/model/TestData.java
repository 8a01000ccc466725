/*
 * Holds one static, mutable Com list shared across the process; the setter replaces the reference
 * outright.
 */
package com.elrolin.express.model;

import java.util.ArrayList;
import java.util.List;

public class TestData {
    private static List<Com> comList = new ArrayList<Com>();

    public static List<Com> getComList() {
        return comList;
    }

    public static void setComList(List<Com> comList) {
        TestData.comList = comList;
    }
}
