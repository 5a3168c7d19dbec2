package com.project.electrician.utils;

public class ValidateUtil {
    // null is invalid; a String must have non-blank text; anything else is valid.
    public static boolean isValid(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof String) {
            return ((String) o).trim().length() > 0;
        }
        return true;
    }
}
