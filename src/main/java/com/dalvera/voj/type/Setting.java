package com.dalvera.voj.type;

/**
 * One server setting as a name and value pair, both strings.
 */
public class Setting {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
