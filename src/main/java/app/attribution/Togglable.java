/*
 * Interface for types that report whether they are enabled and also declare Cloneable.
 */
package app.attribution;

public interface Togglable extends Cloneable {
    boolean isEnabled();
}
