/*
 * Callback contract that takes a result, or processes an input with a Kotlin Continuation.
 */
package app.callbacks;

import kotlin.coroutines.Continuation;

public interface Processor {

    void accept(Object result);

    Object process(Object input, Continuation valueType);
}
