/*
 * Keeps app-wide settings in a preferences store: config version and messages as Base64-encoded
 * JSON text, ad and referrer ids, request statistics, policy and agreement links, locale, and the
 * values the TrueTime clock persists through its callback. getTrueTimeMillis decides whether the
 * TrueTime reading can be trusted by comparing it with the system clock plus the stored server
 * difference. After that it returns either TrueTime or that local estimate. The server difference
 * and the shield flag are cached in fields after the first read. The config entities are parsed
 * lazily and replaced whenever their setters run.
 */
package app.util;

import ai.chat.app.controller.model.config.ConfigMessageEntity;
import ai.chat.app.controller.model.config.ConfigVersionEntity;
import ai.chat.app.truetime.TrueTime;
import ai.chat.app.truetime.TrueTimeCallback;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 包含 配置版本号 app配置,时间校验等信息
 *
 */
public final class AppPreferences extends PrefsBase implements TrueTimeCallback {
  /**
   * Largest allowed gap, in milliseconds, between TrueTime and the system clock plus the server
   * difference before TrueTime is rejected.
   */
  private static final long MAX_DRIFT_CHECK_MILLIS = 5_000;
  /**
   * States of timeCheckState: 0 until a comparison succeeds or fails, 1 once TrueTime matched, -1
   * once it did not. Only getTrueTimeMillis changes the field, so -1 lasts for the life of this
   * instance.
   */
  private static final int S_TIME_UNCHECKED = 0;
  private static final int S_TIME_CHECKED = 1;
  private static final int S_TIME_INVALID = -1;

  //缓存服务器差异
  private volatile long serverDifferenceCache = Long.MIN_VALUE;

  // 缓存是否校验时间
  private int timeCheckState;

  // 缓存判断可信时间过程
  public long getTrueTimeMillis() {
    // TrueTime is used only when it is not shielded, it reports a positive time and the check has
    // not failed. In every other case the method ends in getLocalTimeMillis.
    long trueTime;
    if (!isTrueTimeShielded()
        && (trueTime = TrueTime.nowMillis()) > 0
        && timeCheckState >= 0) {
      if (timeCheckState == S_TIME_UNCHECKED) {
        // A zero difference counts as having no server reference yet. The state stays unchecked,
        // local time is returned, and the comparison is tried again on the next call.
        long serverTime = getServerDifferenceMillis();
        if (serverTime != 0) {
          long localTime = System.currentTimeMillis();
          // Example: system clock 1,000,000, server difference 2,000 and TrueTime 1,001,500 give
          // diff 500, within 5,000, so the state becomes checked. A TrueTime of 1,010,000 would
          // give -7,000 and mark the state invalid.
          long diff = localTime + serverTime - trueTime;
          if (Math.abs(diff) <= MAX_DRIFT_CHECK_MILLIS) {
            timeCheckState = S_TIME_CHECKED;
            return trueTime;
          } else {
            timeCheckState = S_TIME_INVALID;
            // After a failed comparison TrueTime is reset, and this instance uses local time from
            // then on because the state stays -1.
            TrueTime.reset();
          }
        }
      } else if (timeCheckState == S_TIME_CHECKED) {
        return trueTime;
      }
    }
    return getLocalTimeMillis();
  }

  private volatile int shieldCache = Integer.MIN_VALUE;

  private boolean isTrueTimeShielded() {
    // Integer.MIN_VALUE marks the setting as not yet read. The stored "truetime.shield" value is
    // read once, and only the value 1 turns TrueTime off.
    if (shieldCache == Integer.MIN_VALUE) {
      shieldCache = getInt("truetime.shield", 0);
    }
    return shieldCache == 1;
  }

  /**
   * The TrueTimeCallback setters below persist the clock's values under "truetime." keys so they
   * survive a restart. The matching getters return 0 when nothing is stored.
   */
  @Override
  public void setStatisticsRequestTimeElapsed(long value) {
    putLong("truetime.statistics_request_time_elapsed", value);
  }

  @Override
  public void setCachedSntpTime(long cachedSntpTime) {
    putLong("truetime.cached_sntp_time", cachedSntpTime);
  }

  @Override
  public void setCachedDeviceUptime(long cachedDeviceUptime) {
    putLong("truetime.cached_device_uptime", cachedDeviceUptime);
  }

  @Override
  public void setCachedBootTime(long cachedBootTime) {
    putLong("truetime.cached_boot_time", cachedBootTime);
  }

  @Override
  public void setStatisticsOriginateTime(long value) {
    putLong("truetime.statistics_originate_time", value);
  }

  @Override
  public void setStatisticsRequestTime(long value) {
    putLong("truetime.statistics_request_time", value);
  }

  @Override
  public void clearCache() {
    // Removes the cached clock samples and request statistics, so the cached getters below read
    // back 0 afterwards.
    remove("truetime.cached_boot_time");
    remove("truetime.cached_device_uptime");
    remove("truetime.cached_sntp_time");
    remove("truetime.statistics_time");
    remove("truetime.statistics_request_time");
    remove("truetime.statistics_originate_time");
    remove("truetime.statistics_request_time_elapsed");
  }

  @Override
  public long getCachedSntpTime() {
    return getLong("truetime.cached_sntp_time", 0);
  }

  @Override
  public long getCachedDeviceUptime() {
    return getLong("truetime.cached_device_uptime", 0);
  }

  @Override
  public long getCachedBootTime() {
    return getLong("truetime.cached_boot_time", 0);
  }


  public AppPreferences(Context context, String xmlName) {
    super(context, xmlName);
  }

  /**
   * getHnf and setHnf are the public face of the "serverHNF" key. The write goes through
   * commitInt, unlike the put-based setters in this class.
   */
  public int getHnf() {
    return getServerHNF();
  }

  private int getServerHNF() {
    return getInt("serverHNF", 0);
  }

  private void setServerHNF(int hnf) {
    commitInt("serverHNF", hnf);
  }

  public void clearAppSimulationOfSysLocale() {
    remove("appSimulationOfSysLocale");
  }

  public void setAppSimulationOfSysLocale(int val) {
    putInt("appSimulationOfSysLocale", val);
  }

  public void setConfigVersion(JSONObject value) {
    // A null object is stored as the text "{}", and the stored text is Base64-encoded. The cached
    // entity is replaced at once, built from the passed value, so getConfigVersion does not decode
    // the stored text again.
    putString("configVersion", Base64Utils.encode(value != null ? value.toString() : "{}"));
    configVersion = new ConfigVersionEntity(value);
  }

  public int getChatInputMaxLimit() {
    return getInt("chatInputMaxLimit", 0);
  }

  public void setChatInputMaxLimit(int val) {
    putInt("chatInputMaxLimit", val);
  }

  public void setConfigVersionUpdate(int val) {
    putInt("configVersionUpdate", val);
  }

  public void setAppDeviceId(String val) {
    putString("appDeviceId", val);
  }

  public int getConfigApiLogLevel() {
    return getInt("config_api_log_level", 0);
  }

  public void setHnf(int hnf) {
    setServerHNF(hnf);
  }

  public long getAppTimeBackground() {
    return getLong("app_time_background", 0);
  }

  public void clearAppTimeBackground() {
    remove("app_time_background");
  }

  public void setAppTimeBackground(long val) {
    putLong("app_time_background", val);
  }

  public long getTrueTimeSeconds() {
    // Integer division truncates, e.g. 12,999 ms gives 12 s.
    return getTrueTimeMillis() / 1000L;
  }

  public long getLocalTimeMillis() {
    // System clock shifted by the stored server difference, e.g. 1,000,000 + 2,000 = 1,002,000.
    // This is also the fallback of getTrueTimeMillis.
    return System.currentTimeMillis() + getServerDifferenceMillis();
  }

  public void setPolicyUrl(String val) {
    putString("policy", val);
  }

  public String getPolicyUrl() {
    return getString("policy", "https://www.app-site.example/agreement/privacy.html");
  }

  public void setAgreement(String val) {
    putString("agreement", val);
  }

  public String getAgreementUrl() {
    return getString("agreement", "https://www.app-site.example/agreement/user.html");
  }

  public void setStatisticianTotalCount(int val) {
    putInt("request_statistician_total_count", val);
  }

  public int getStatisticianTotalCount() {
    return getInt("request_statistician_total_count", 0);
  }

  public void setStatisticianTimeoutCount(int val) {
    putInt("request_statistician_timeout_count", val);
  }

  public int getStatisticianTimeoutCount() {
    return getInt("request_statistician_timeout_count", 0);
  }

  public void setStatisticianTotalTime(long val) {
    putLong("request_statistician_total_time", val);
  }

  public long getStatisticianTotalTime() {
    return getLong("request_statistician_total_time", 0);
  }

  public void setImageLoaderClearVer(long val) {
    putLong("imageLoaderClearVer", val);
  }

  public long getImageLoaderClearVer() {
    return getLong("imageLoaderClearVer", 0);
  }

  public void setRotationTime(long val) {
    putLong("rotationTime", val);
  }

  public long getRotationTime() {
    return getLong("rotationTime", 0);
  }

  /**
   * 是否显示过app引导
   *
   * @see #isAppGuideShown()
   */
  private void setAppGuideShown(boolean shown) {
    // Reachable only through markAppGuideShown, so the flag is only ever set to true.
    putBoolean("app_guide", shown);
  }

  /**
   * 是否显示过app引导
   *
   * @see #setAppGuideShown(boolean)
   */
  public boolean isAppGuideShown() {
    return getBoolean("app_guide", false);
  }

  /**
   * 已阅读引导
   */
  public void markAppGuideShown() {
    setAppGuideShown(true);
  }

  private ConfigVersionEntity configVersion;
  public ConfigVersionEntity getConfigVersion() {
    // Loaded lazily: the first call decodes the Base64 text and parses the JSON. Later calls
    // return the same entity until setConfigVersion replaces it.
    if (configVersion == null) {
      String json = super.getString("configVersion", null);
      configVersion = new ConfigVersionEntity(JsonUtil.toJsonObject((Base64Utils.decode(json))));
    }
    return configVersion;
  }

  private ArrayList configMessages;

  public void setConfigMessages(JSONArray val) {
    // Stored the same way as the config version: Base64 of the JSON text, with a null array
    // written as "{}". The list parsed from the passed array is cached.
    putString("configMessages",
        Base64Utils.encode(val != null ? val.toString() : "{}"));
    configMessages = ConfigMessageEntity.fromJsonArray(val);
  }

  public ArrayList getConfigMessages() {
    // Decoded from the stored Base64 text on the first call, then cached until setConfigMessages
    // runs.
    if (configMessages == null) {
      String json = super.getString("configMessages", null);
      configMessages = ConfigMessageEntity.fromJsonArray(JsonUtil.toJsonArray(Base64Utils.decode(json)));
    }
    return configMessages;
  }

  public int getConfigVersionUpdate() {
    return getInt("configVersionUpdate", 0);
  }

  public String getAppDeviceId() {
    return getString("appDeviceId", null);
  }

  public void setAppReferrer(ConcurrentHashMap map) {
    // Nothing is written when JsonUtil returns no object, so the previously stored referrer stays
    // in place.
    JSONObject json = JsonUtil.mapToJson(map);
    if (json != null) {
      String val = json.toString();
      putString("sp_app_referrer", val);
    }
  }

  public HashMap getAppReferrer() {
    String old = getString("sp_app_referrer", null);
    // Missing or blank text returns null, as does text that JsonUtil cannot turn into an object.
    if (old != null && !StringsKt.isBlank(old)) {
      JSONObject json = JsonUtil.toJsonObject(old);
      if (json != null) {
        HashMap map = new HashMap(json.length());
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
          String k = it.next();
          Object value = json.opt(k);
          // Every value is kept as a string: non-string values such as 3 or true are stored as "3"
          // and "true".
          if (value != null) {
            if (value instanceof String) {
              map.put(k, value);
            } else {
              map.put(k, value.toString());
            }
          }
        }
        return map;
      }
    }
    return null;
  }

  public String getOaid() {
    return getString("sp_oaid", "");
  }

  public void setAdId(String val) {
    putString("sp_adid", val);
  }

  public String getAdId() {
    return getString("sp_adid", "");
  }

  public void setAdIdLimited(boolean flag) {
    putBoolean("sp_adid_limit", flag);
  }

  public boolean isAdIdLimited() {
    return getBoolean("sp_adid_limit", false);
  }

  public boolean isOaidLimited() {
    return getBoolean("sp_oaid_limit", false);
  }


  public void setQuestionIntegral(long v) {
    putLong("questionIntegral", v);
  }

  public long getQuestionIntegral() {
    return getLong("questionIntegral", 0);
  }

  public void setToken(String publicToken) {
    putString("token", publicToken);
  }

  public String getTokenOrDefault(String defVal) {
    return getString("token", defVal);
  }

  public synchronized long getServerDifferenceMillis() {
    // Long.MIN_VALUE means not loaded. The stored value, default 0, is read once under the lock
    // and then served from the field.
    if (serverDifferenceCache == Long.MIN_VALUE) {
      serverDifferenceCache = getLong("serverDifferenceMillis", 0);
    }
    return serverDifferenceCache;
  }

  public synchronized void setServerDifferenceMillis(long diff) {
    // An equal value skips the write. A new value goes to the cache first, then to
    // SharedPreferences with apply, which updates memory at once and writes to disk in the
    // background.
    if (serverDifferenceCache != diff) {
      serverDifferenceCache = diff;
      SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
      editor.putLong("serverDifferenceMillis", diff);
      editor.apply();
    }
  }

  public void noOp() {
  }

  public String getAppLocaleConfig() {
    return getString("app_locale_config", null);
  }

  public String getAppLocaleConfig(String defVal) {
    return getString("app_locale_config", defVal);
  }

  public boolean setAppLocaleConfig(String locale) {
    // Returns the result of commitString, so the caller knows whether the locale was saved.
    return commitString("app_locale_config", locale);
  }
}
