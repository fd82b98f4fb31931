package app.action;

/**
 * What a dialog button does when clicked.
 */
public interface ButtonAction {
    void onClick();
}
