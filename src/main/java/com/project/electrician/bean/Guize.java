package com.project.electrician.bean;

// Answer of user/notice: the notice page's file name.
public class Guize {
    private boolean state;
    private Result result;

    public boolean isState() { return state; }
    public Result getResult() { return result; }

    public static class Result {
        private String contentUrl;

        public String getContentUrl() { return contentUrl; }
    }
}
