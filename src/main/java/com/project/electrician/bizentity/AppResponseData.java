/*
 * Generic backend answer envelope: a typed result, a message text and a success flag.
 */
package com.project.electrician.bizentity;

public class AppResponseData<T> {
    public T result;
    public String message;
    public boolean state;
}
