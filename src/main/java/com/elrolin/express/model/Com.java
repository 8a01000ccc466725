package com.elrolin.express.model;

/**
 * A courier company: the code the tracking API takes and the name shown.
 */
public class Com {
    private String code;
    private String name;

    public Com(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
