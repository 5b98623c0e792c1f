/*
 * Checked exception with a message; findById throws it when no row has the key.
 */
package org.lorravio.error;

public class EntityNotFoundException extends Exception {
    public EntityNotFoundException(String message) {
        super(message);
    }
}
