package app.gms;

import com.google.android.gms.common.internal.ApiExceptionUtil;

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
        return ApiExceptionUtil.fromStatus(status);
    }
}
