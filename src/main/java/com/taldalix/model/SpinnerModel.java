package com.taldalix.model;

/**
 * One spinner entry; only its name is shown.
 */
public class SpinnerModel {
    /**
     * Null until setName is called.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
