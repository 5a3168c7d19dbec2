/*
 * Answer to an order cancel request: a success flag and a message.
 */
package com.project.electrician.bean;

public class CancelOrder {
    private boolean state;
    private String message;

    public boolean isState() { return state; }

    public String getMessage() { return message; }
}
