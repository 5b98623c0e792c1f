/*
 * Checked exception that can be built with or without a message.
 */
package org.lorravio.error;

public class NullReferenceException extends Exception {
    public NullReferenceException() {
        super();
    }

    public NullReferenceException(String message) {
        super(message);
    }
}
