package com.project.electrician.bean;

public class CancelOrder {
    private String message;

    public String getMessage() { return message; }
}
