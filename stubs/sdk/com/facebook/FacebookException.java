/*
 * Stand-in for Facebook's FacebookException (stubs/, not the real SDK): a plain unchecked exception.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
