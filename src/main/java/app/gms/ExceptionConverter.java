package app.gms;

import com.google.android.gms.common.api.Status;

/**
 * StatusExceptionConverter implements this by delegating to StatusUtils.
 */
public interface ExceptionConverter {
    /**
     * Handles transformation of an error Status into an exception.
     */
    Exception toException(Status status);
}
