/*
 * Callback that receives two untyped objects together in a single call.
 */
package app.gms;

public interface PairCallback {
    public void onPair(Object o1, Object o2);

}
