package com.dravorio.tsum.toy.api.model;

/**
 * The game server's answer to a login.
 */
public class UserSimpleResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String userId;

        public String getUserId() {
            return userId;
        }
    }
}
