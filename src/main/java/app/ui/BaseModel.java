package app.ui;

/**
 * Marks the model half of a screen's presenter and model pair.
 */
public interface BaseModel {
}
