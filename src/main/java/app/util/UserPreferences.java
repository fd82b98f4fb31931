/*
 * Keeps the user id with a cached copy that defaults to "0", plus integral and portrait values.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 读取用户相关用户id
 *
 */
public class UserPreferences extends PrefsBase {

  private volatile String userIdCache;

  private final String defaultUserId = "0";

  public UserPreferences(Context context, String xmlName) {
    super(context, xmlName);
  }


  public synchronized String getUserId() {
    // A null or empty cache is reloaded from storage, so the value set by setUserId(null) is not
    // kept in memory.
    if (userIdCache == null || userIdCache.length() == 0) {
      userIdCache = getString("user_id", defaultUserId);
    }
    return userIdCache;
  }

  public synchronized void setUserId(String userId) {
    // A null id is compared as "0", so setting null while the cache already holds "0" writes
    // nothing.
    String compareId = userId == null ? "0" : userId;
    if (TextUtils.equals(userIdCache, compareId)) {
      return;
    }
    userIdCache = userId;
    putString("user_id", userId);
  }

  public final long getIntegral() {
    return getLong("integral", 0);
  }

  public final void setIntegral(long amount) {
    putLong("integral", amount);
  }

  public final void setPortrait(String value) {
    putString("portrait", value);
  }
}
