/*
 * Holds one string that setData stores and getContent returns as is; it stays null until set.
 */
package com.dravorio.tsum.toy.model;

public class LevelData {
    private String data;

    public void setData(String data) {
        this.data = data;
    }

    public String getContent() {
        return data;
    }
}
