package app.gms;

import common.StatusUtils;

import com.google.android.gms.common.api.Status;

/**
 * Simple converter which transforms the status into an exception.
 */
public class StatusExceptionConverter implements ExceptionConverter {

    /**
     * Final: the whole mapping is StatusUtils.toException.
     */
    @Override
    public final Exception toException(Status status) {
        return StatusUtils.toException(status);
    }
}
