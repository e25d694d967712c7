/*
 * Holds one string: setData stores it and getContent returns it unchanged.
 */
package com.dravorio.tsum.toy.model;

public class ConfigCache {
    private String data;

    public void setData(String data) {
        this.data = data;
    }

    public String getContent() {
        return data;
    }
}
