/*
 * Static shortcut to the checked clock time held by PrefsProvider's app preferences.
 */
package app.util;

public abstract class TrueTimeHelper {

  public static long currentTrueTimeMillis() {
    return PrefsProvider.getAppPrefs().getTrueTimeMillis();
  }
}
