/*
 * Collects device facts into static fields so the rest of the app can read them through plain
 * getters. init(listener) does the one-time work: it reads display metrics, registers a
 * configuration callback, resolves and persists a device ID, copies Build fields, asks the nested
 * RomHelper for a product name, and derives carrier codes from TelephonyManager. The getters
 * return the cached values, with "" in place of null, and they return defaults if init has not
 * run. RomHelper works out the ROM type by running getprop in child processes, caches the answer,
 * and chooses a per-ROM way to find the product name. The configuration callback re-reads the
 * screen and notifies the listener when the pixel size changes.
 */
package app.device;

import ai.chat.app.controller.BaseApplication;

import android.Manifest;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import app.util.AppPreferences;
import app.util.ClipboardUtils;
import app.util.IoUtils;
import app.util.Logger;
import app.util.NetworkState;
import app.util.PrefsProvider;

/**
 * Holds only static state and is never instantiated; every value is filled by init or by the
 * configuration callback.
 */
public abstract class DeviceInfo {

    private static final ReentrantLock lock = new ReentrantLock();
    private static String brand;
    /**
     * Stays "" unless an operator string longer than three characters is found in init.
     */
    private static String carrierMcc = "";
    private static String carrierMnc = "";
    private static String deviceId;
    private static String manufacturer;
    private static String model;
    private static String productName;
    private static String osVersion;
    /**
     * screenWidth and screenHeight come from DisplayMetrics, while realWidth and realHeight hold
     * the logical display size reported by getScreenSize.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static int realWidth = 0;
    private static int realHeight = 0;
    private static double screenInches;
    private static int retryCount = 0;
    /**
     * Set to Normal at the start of init and lowered to DeviceConfigError by init or
     * readScreenMetrics on failure.
     */
    private static InitStatus initStatus = InitStatus.None;
    private static ConfigListener listener;
    private static float density = 1.5f;
    private static float scaledDensity = 1.0f;
    private static int densityDpi = 0;
    /**
     * Filled only below Android Q when READ_PHONE_STATE is granted; otherwise it stays "".
     */
    private static String imei = "";
    private static String simCountry = "";
    private static String simOperatorName = "";
    private static String simOperatorCode = "";
    /**
     * Registered on the application context by init. Only onConfigurationChanged does any work;
     * the memory callbacks are left empty.
     */
    private static final ComponentCallbacks2 configCallbacks = new ComponentCallbacks2() {

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            Context context = BaseApplication.getAppContext();
            if (context != null) {
                // The old size is captured before readScreenMetrics overwrites the fields, so a
                // change can be detected. For example, a rotation from 1080x2340 to 2340x1080
                // notifies the listener, but a change that keeps both pixel sizes does not.
                int oldWidth = screenWidth;
                int oldHeight = screenHeight;
                readScreenMetrics(context);
                // Matches the order in init: below Q, the logical size is re-read, and
                // readScreenMetrics's own values are the fallback.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    readLogicalSize(context, screenWidth, screenHeight);
                }
                if (null != listener) {
                    if (oldHeight != screenHeight || oldWidth != screenWidth) {
                        listener.onConfigChanged();
                    }
                }
            }
        }

        @Override
        public void onLowMemory() {

        }

        @Override
        public void onTrimMemory(int level) {
        }
    };

    /**
     * Returns the ad ID kept in app preferences, which is a separate value from the device ID
     * cached by init.
     */
    public static String getStoredId() {
        AppPreferences preferences = PrefsProvider.getAppPrefs();
        return preferences.getAdId();
    }

    /**
     * True when the last resolveDeviceId call that got past the stored-value check had to create a
     * random UUID; refreshDeviceId reads it under the class lock.
     */
    private static volatile boolean idGenerated = false;

    /**
     * Tries sources in order: the ID stored in preferences, then Settings.Secure ANDROID_ID, then
     * Settings.System ANDROID_ID, and finally a random UUID. Whatever it settles on is stored, so
     * later calls return at the first check.
     */
    private static String resolveDeviceId(final Context context) {
        final AppPreferences prefs = PrefsProvider.getAppPrefs();
        String aid = prefs.getAppDeviceId();
        if(!TextUtils.isEmpty(aid)) {
            return aid;
        }
        Context appContext = context.getApplicationContext();
        try {
            aid = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable ex) {
            aid = null;
        }
        // A Secure lookup that throws or returns an empty value falls through to the System table,
        // and any failure there is ignored.
        if(TextUtils.isEmpty(aid)) {
            aid = null;
            try {
                aid = Settings.System.getString(appContext.getContentResolver(),  Settings.System.ANDROID_ID);
            } catch (Exception ex) {
            }
        }
        // An ID equal to this fixed value counts as absent, which leads to the random-UUID branch
        // below.
        if(TextUtils.equals(aid, "9774d56d682e549c")) {
            aid = null;
        }
        // The ID is stored in both branches, and idGenerated records whether it was created here
        // or read from Settings.
        if(TextUtils.isEmpty(aid)) {
            idGenerated = true;
            aid = UUID.randomUUID().toString();
            prefs.setAppDeviceId(aid);
        } else {
            idGenerated = false;
            prefs.setAppDeviceId(aid);
        }
        return (aid == null) ? "" : aid;
    }

    /**
     * Joins the URL-encoded manufacturer, brand and product name with ';'. With manufacturer and
     * brand both "Acme" and product "X1" it gives "Acme;;X1". With brand "Beta" it gives
     * "Acme;Beta;X1". With no product it gives "Acme;Beta".
     */
    public static String getDeviceSignature() {
        String safeMan = ClipboardUtils.urlEncode(getManufacturer());
        String safeBrand = ClipboardUtils.urlEncode(getBrand());
        String safeProduct = ClipboardUtils.urlEncode(getProductName());

        String data;
        if (!TextUtils.isEmpty(safeProduct)) {
            if (!TextUtils.isEmpty(safeMan) && !TextUtils.isEmpty(safeBrand) && TextUtils.equals(safeMan, safeBrand)) {
                data = String.format(Locale.ENGLISH,"%1$s;;%2$s", safeMan, safeProduct);
            } else {
                data = String.format(Locale.ENGLISH,"%1$s;%2$s;%3$s", safeMan, safeBrand, safeProduct);
            }
        } else if (TextUtils.isEmpty(safeMan) || TextUtils.isEmpty(safeBrand) || TextUtils.equals(safeMan, safeBrand)) {
            if (!TextUtils.isEmpty(safeMan)) {
                data = safeMan;
            } else {
                data = "";
            }
        } else {
            data = String.format(Locale.ENGLISH, "%1$s;%2$s", safeMan, safeBrand);
        }

        return data;
    }

    /**
     * 获取当前设备的一些信息，如网络信息、制造商信息
     *
     * @return 初始化状态
     */
    public static InitStatus init(ConfigListener listener) {
        // Normal is set first so that readScreenMetrics can lower it to DeviceConfigError during
        // this call; the returned value then reflects that failure.
        initStatus = InitStatus.Normal;
        DeviceInfo.listener = listener;
        Context context = BaseApplication.getAppContext();
        if (context != null) {
            readScreenMetrics(context);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                readLogicalSize(context, screenWidth, screenHeight);
            }
            Context appContext = context.getApplicationContext();
            // Each call to init registers configCallbacks on the application context, after the
            // first metrics read so that the callback has a baseline to compare against.
            appContext.registerComponentCallbacks(configCallbacks);
            // Shares the class lock with refreshDeviceId, so the two never resolve the ID at the
            // same time.
            synchronized (DeviceInfo.class) {
                deviceId = resolveDeviceId(context);
            }
            model = Build.MODEL;
            brand = Build.BRAND;
            manufacturer = Build.MANUFACTURER;
            // RomHelper runs getprop child processes here, so init waits on shell commands on the
            // calling thread.
            productName = RomHelper.getProductName();
            osVersion = Build.VERSION.RELEASE;
            NetworkState.register(context);
            Object serviceObject = context.getSystemService(Context.TELEPHONY_SERVICE);
            if (serviceObject != null) {
                try {
                    TelephonyManager manager = (TelephonyManager) serviceObject;
                    simCountry = manager.getSimCountryIso();
                    String operator = manager.getNetworkOperator();
                    // The network operator is preferred. The SIM operator is consulted only when
                    // the network operator is empty; a non-empty network operator of three
                    // characters or fewer leaves both codes "". For example, "12345" splits into
                    // MCC "123" and MNC "45".
                    if (!TextUtils.isEmpty(operator)) {
                        if (operator.length() > 3) {
                            try {
                                carrierMcc = operator.substring(0, 3);
                            } catch (StringIndexOutOfBoundsException ex) {
                                carrierMcc = "";
                            }
                            try {
                                carrierMnc = operator.substring(3);
                            } catch (StringIndexOutOfBoundsException ex) {
                                carrierMnc = "";
                            }
                        }
                    } else {
                        operator = manager.getSimOperator();
                        if (!TextUtils.isEmpty(operator) && operator.length() > 3) {
                            try {
                                carrierMcc = operator.substring(0, 3);
                            } catch (StringIndexOutOfBoundsException ex) {
                                carrierMcc = "";
                            }
                            try {
                                carrierMnc = operator.substring(3);
                            } catch (StringIndexOutOfBoundsException ex) {
                                carrierMnc = "";
                            }
                        }
                    }
                    // The IMEI is requested only below Q and only after a runtime check of
                    // READ_PHONE_STATE.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        int permissionResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                            imei = manager.getDeviceId();
                        }
                    }
                } catch (Exception ex) {
                }
            }
        } else {
            // With no application context, nothing else is read and every field keeps its default.
            initStatus = InitStatus.DeviceConfigError;
        }
        return initStatus;
    }

    /**
     * Copies pixel size and density values from the resources' DisplayMetrics and derives the
     * diagonal in inches. The finally block copies the pixel size into realWidth and realHeight,
     * so getScreenSize has values even on Q and above, where readLogicalSize is not called.
     */
    private static void readScreenMetrics(final Context context) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            density = metrics.density;
            densityDpi = metrics.densityDpi;
            scaledDensity = metrics.scaledDensity;
            // The pixel diagonal is divided by the dots per inch. For example, 1080x2340 at 440
            // dpi gives sqrt(1080² + 2340²) ≈ 2577.2, and 2577.2 / 440 ≈ 5.86 inches.
            screenInches = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2)) / metrics.densityDpi;
        } catch (Exception ex) {
            // On failure, only the pixel size is zeroed; the density fields keep their earlier
            // values, and the finally block then copies the zeros into realWidth and realHeight.
            screenWidth = 0;
            screenHeight = 0;
            initStatus = InitStatus.DeviceConfigError;
        } finally {
            realWidth = screenWidth;
            realHeight = screenHeight;
        }
    }

    /**
     * Reads logicalWidth and logicalHeight by reflection from the default Display's internal
     * mDisplayInfo object. If any field is missing, inaccessible or unparsable, the caller's
     * values are restored. If the display or its info is null, realWidth and realHeight keep what
     * readScreenMetrics set.
     */
    private static void readLogicalSize(Context context, int fallbackWidth, int fallbackHeight) {
        try {
            Object serviceObject = context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager wm = (serviceObject != null) ? (WindowManager) serviceObject : null;
            Display display = (wm != null) ? wm.getDefaultDisplay() : null;
            if (display != null) {
                Field field = display.getClass().getDeclaredField("mDisplayInfo");
                field.setAccessible(true);
                Object displayInfo = field.get(display);
                if (displayInfo != null) {
                    Class<?> displayInfoType = displayInfo.getClass();
                    Field logicalHeightField = displayInfoType.getDeclaredField("logicalHeight");
                    Field logicalWidthField = displayInfoType.getDeclaredField("logicalWidth");
                    logicalHeightField.setAccessible(true);
                    logicalWidthField.setAccessible(true);
                    Object logicalHeight = logicalHeightField.get(displayInfo);
                    Object logicalWidth = logicalWidthField.get(displayInfo);
                    if (logicalHeight != null && logicalWidth != null) {
                        // The values are parsed from toString(), so whatever boxed type the
                        // reflection returns becomes an int.
                        realHeight = Integer.parseInt(logicalHeight.toString());
                        realWidth = Integer.parseInt(logicalWidth.toString());
                    }
                }
            }
        } catch (Exception e) {
            realWidth = fallbackWidth;
            realHeight = fallbackHeight;
        }
    }

    /**
     * Acts only when the current ID was randomly generated. It clears the stored ID so that
     * resolveDeviceId skips its stored-value shortcut and tries ANDROID_ID again. It returns true
     * whenever it re-resolves, even if a fresh UUID results. Because idGenerated is set only after
     * that shortcut, this returns false in a process whose ID was read from preferences.
     */
    public static boolean refreshDeviceId() {
        synchronized (DeviceInfo.class) {
            if(idGenerated) {
                Context context = BaseApplication.getAppContext();
                if(context != null) {
                    PrefsProvider.getAppPrefs().setAppDeviceId("");
                    deviceId = resolveDeviceId(context);
                    return true;
                }
            }
            return false;
        }
    }

    public static String getBrand() {
        return (brand != null) ? brand : "";
    }

    public static String getCarrierMcc() {
        return carrierMcc;
    }

    public static String getCarrierMnc() {
        return carrierMnc;
    }

    /**
     * Gives 0 when the ROM tag is not OHOS; on an OHOS ROM, RomHelper.getApiVersion may still give
     * -1 or 0.
     */
    public static int getHarmonyApiVersion() {
        return RomHelper.isOhos() ? RomHelper.getApiVersion() : 0;
    }

    public static String getHarmonyOsVersion() {
        return RomHelper.isOhos() ? RomHelper.getHarmonyOsVersionProp() : "";
    }

    public static String getHarmonyVersion() {
        return RomHelper.isOhos() ? RomHelper.getRomVersion() : "";
    }

    public static String getCachedDeviceId() {
        return (deviceId != null) ? deviceId : "";
    }

    public static String getManufacturer() {
        return (manufacturer != null) ? manufacturer : "";
    }

    public static String getModel() {
        return (model != null) ? model : "";
    }

    public static String getProductName() {
        return (productName != null) ? productName : "";
    }

    /**
     * Formats the logical size as width*height, for example "1080*2340", or "0*0" before init.
     */
    public static String getScreenSize() {
        return String.format(Locale.ENGLISH, "%d*%d", realWidth, realHeight);
    }

    public static String getOsVersion() {
        return (osVersion != null) ? osVersion : "";
    }

    public static boolean isHarmonyOs() {
        return RomHelper.isOhos();
    }

    /**
     * Called from configCallbacks only when the pixel width or height differs from the value
     * before the change.
     */
    public interface ConfigListener {

        void onConfigChanged();
    }

    /**
     * Identifies the ROM from system properties and supplies the ROM-specific product name and
     * version values used by the getters above.
     */
    private abstract static class RomHelper {

        /**
         * Both values are filled by the first isRom call and then reused for the life of the
         * process.
         */
        private static String romName;
        private static String romVersion;

        static boolean isEmui() {
            return isRom("EMUI");
        }

        static boolean isOppo() {
            return isRom("OPPO");
        }

        static boolean isMiui() {
            return isRom("MIUI");
        }

        static boolean isOhos() {
            return isRom("OHOS");
        }

        /**
         * After the first call, this only compares the cached name with the tag passed in. The
         * first call probes properties in a fixed order, and the first non-empty one decides the
         * tag.
         */
        public static boolean isRom(final String romName) {
            if (RomHelper.romName != null) {
                return RomHelper.romName.equals(romName);
            }
            // romVersion is assigned inside every condition, so it ends up holding the value from
            // the branch that matched; an empty probe is simply overwritten by the next one.
            if (!TextUtils.isEmpty(romVersion = getProp("ro.miui.ui.version.name"))) {
                RomHelper.romName = "MIUI";
            } else if (!TextUtils.isEmpty(romVersion = getProp("ro.build.version.opporom"))) {
                RomHelper.romName = "OPPO";
            } else if (!TextUtils.isEmpty(romVersion = getProp("ro.vivo.os.version"))) {
                RomHelper.romName = "VIVO";
            } else if (!TextUtils.isEmpty(romVersion = getProp("ro.smartisan.version"))) {
                RomHelper.romName = "SMARTISAN";
            } else if (isHarmony() && !TextUtils.isEmpty(romVersion = getProp("hw_sc.build.platform.version"))) {
                RomHelper.romName = "OHOS";
            } else if (!TextUtils.isEmpty(romVersion = getProp("ro.build.version.emui"))) {
                RomHelper.romName = "EMUI";
            } else if ((romVersion = Build.DISPLAY).toUpperCase(Locale.ENGLISH).contains("FLYME")) {
                RomHelper.romName = "FLYME";
            } else {
                // With no match, the tag is the uppercased manufacturer, so isRom can still match
                // a manufacturer name passed in uppercase.
                romVersion = "unknown";
                RomHelper.romName = Build.MANUFACTURER.toUpperCase(Locale.ENGLISH);
            }
            return RomHelper.romName.equals(romName);
        }

        /**
         * Runs "getprop <name>" as a child process and returns its first output line. It returns
         * null on IOException or when there is no output. The process is destroyed in finally
         * either way.
         */
        private static String getProp(final String name) {
            String line;
            BufferedReader input = null;
            Process p = null;
            try {
                p = Runtime.getRuntime().exec("getprop " + name);
                input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
                line = input.readLine();
                input.close();
            } catch (IOException e) {
                return null;
            } finally {
                IoUtils.close(input);
                if (p != null) {
                    p.destroy();
                }
            }
            return line;
        }

        /**
         * isRom("") always returns false here, but it is called for its side effect of filling
         * romVersion and romName.
         */
        public static String getRomVersion() {
            if (romVersion == null) {
                isRom("");
            }
            return romVersion;
        }

        /**
         * Picks the lookup by the cached ROM tag; other ROMs read a single property. The result
         * may be null, which getProductName in the outer class turns into "".
         */
        static String getProductName() {
            String productName = null;
            if (isMiui()) {
                productName = XiaomiProductName.getProductName();
            } else if (isEmui()) {
                productName = HuaweiProductName.getProductName();
            } else if (isOppo()) {
                productName = OppoProductName.getProductName();
            } else {
                productName = getProp("ro.semc.product.name");
            }
            return productName;
        }
         /**
          * Calls a static getOsBrand method by reflection; the class object passed as the receiver
          * is ignored for a static call. Only the exact lowercase string counts as true; any
          * reflection failure is logged and gives false.
          */
         static boolean isHarmony() {
            try {
                Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
                Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
                if (osBrand instanceof String) {
                    return "harmony".equals(osBrand);
                } else {
                    return false;
                }
            } catch (ClassNotFoundException e) {
                Logger.warn(("occured ClassNotFoundException"));
            } catch (NoSuchMethodException e) {
                Logger.warn(("occured NoSuchMethodException"));
            } catch (Exception e) {
                Logger.warn(("occur other problem"));
            }
            return false;
        }
        /**
         * Returns -1 when the class or method is missing or the call throws, and 0 when the call
         * returns something other than an Integer.
         */
        public static int getApiVersion() {
            int err = -1;
            try {
                Class<?> sv = Class.forName("ohos.system.version.SystemVersion");
                Method method = sv.getMethod("getApiVersion");
                Object result = method.invoke(sv);
                return (result instanceof Integer) ? (int) result : 0;
            } catch (Throwable error) {
                return err;
            }
        }
        /**
         * Reads the property through the hidden SystemProperties.get method by reflection instead
         * of a getprop process; it returns null on any failure.
         */
        public static String getHarmonyOsVersionProp() {
            String value = null;
            try {
                Class<?> props = Class.forName("android.os.SystemProperties");
                Method method = props.getDeclaredMethod("get", String.class);
                value = (String) method.invoke(props, "hw_sc.build.os.version");
            } catch (Throwable error) {
                value = null;
            }
            return value;
        }


        /**
         * Maps Build.PRODUCT to a market name, first through the phone table and then through the
         * tablet table, returning null when neither contains the code.
         */
        abstract static class XiaomiProductName {

            private static String getProductName() {
                String result = null;
                String code = Build.PRODUCT;
                if (!TextUtils.isEmpty(code)) {
                    // Mobile
                    result = getMarketName(code);
                    if (TextUtils.isEmpty(result)) {
                        // Pad
                        result = getPadMarketName(code);
                    }
                }

                return result;
            }

            /**
             * The table is rebuilt on every call and looked up by exact, case-sensitive key, so an
             * unknown code returns null. Some values list several market names separated by '/'.
             */
            private static String getMarketName(String s) {
                Map<String, String> map = new HashMap<>(160);
// 小米
                map.put("lisa", "小米11 Lite 5G NE");

                map.put("agate", "小米11T");
                map.put("vili", "小米11T Pro");

                map.put("selene", "红米10");

                map.put("odin", "小米MIX4");

                map.put("chopin", "红米Note 10 Pro (China)/POCO X3 GT");
                map.put("camellia", "红米Note 10 (China)/POCO M3 Pro");
                map.put("biloba", "红米Note 8 (21年款)");
                map.put("ares", "红米K40 游戏增强版/POCO F3 GT");

                map.put("cetus", "小米MIX Fold");
                map.put("renoir", "小米11 青春版");

                map.put("star", "小米11 Pro/Ultra");
                map.put("courbet", "小米11 Lite");

                map.put("vayu", "POCO X3 Pro");
                map.put("thyme", "小米10S");

                map.put("sweet", "红米Note 10 Pro");
                map.put("camellian", "红米Note 10 5G");
                map.put("rosemary", "红米Note 10S");
                map.put("mojito", "红米Note 10");

                map.put("haydn", "红米K40 Pro/Pro+/小米11i/小米11X Pro");
                map.put("alioth", "红米K40/POCO F3");
                map.put("venus", "小米11");

                map.put("cannong", "红米Note 9T 5G");
                map.put("gauguin", "红米Note 9 Pro 5G/小米10T Lite");
                map.put("cannon", "红米Note 9 5G");
                map.put("lime", "红米Note 9 4G/红米9T");
                map.put("citrus", "POCO M3");

                map.put("apollo", "红米K30S 至尊纪念版/小米10T/10T Pro");
                map.put("angelicain", "POCO C3");
                map.put("shiva", "POCO M2");
                map.put("surya", "POCO X3 NFC");

                map.put("angelican", "红米9C NFC");
                map.put("cattail", "红米9 (India)");
                map.put("cas", "小米10 至尊纪念版");
                map.put("cezanne", "红米K30 至尊纪念版");
                map.put("gram", "POCO M2 Pro");

                map.put("dandelion", "红米9A/9AT");

                map.put("angelica", "红米9C");
                map.put("lancelot", "红米9");

                map.put("toco", "小米Note10 Lite");
                map.put("bomb", "红米10X Pro");
                map.put("atom", "红米10X 5G");
                map.put("picasso_48m", "红米K30i 5G");
                map.put("merlin", "红米10X 4G/红米Note 9");

                map.put("vangogh", "小米10 青春版");
                map.put("monet", "小米10 Lite");

                map.put("lmi", "红米K30 Pro/变焦版/POCO F2 Pro");
                map.put("excalibur", "红米Note 9 Pro Max");
                map.put("curtana", "红米Note 9S/Pro (India)");
                map.put("joyeuse", "红米Note9 Pro");

                map.put("cmi", "小米10 Pro");
                map.put("umi", "小米10");

                map.put("olivewood", "红米8A Pro/红米8A Dual");
                map.put("phoenixin", "POCO X2 印度版");

                map.put("picasso", "红米K30 5G");

                map.put("phoenix", "红米K30 4G/POCO X2");
                map.put("willow", "红米Note 8T");
                map.put("tucana", "小米CC9 Pro/小米Note 10");
                map.put("begoniain", "红米Note 8 Pro 印度版");
                map.put("olive", "红米8");
                map.put("olivelite", "红米8A");
                map.put("crux", "小米9 Pro 5G");
                map.put("raphaels", "红米K20 Pro 尊享版");

                map.put("begonia", "红米Note 8 Pro");
                map.put("ginkgo", "红米Note 8");

                map.put("laurel", "小米A3");
                map.put("laurus", "小米CC9e");
                map.put("pyxis", "小米CC9/小米9 Lite");
                map.put("vela", "小米CC9 美图定制版");

                map.put("davinciin", "红米K20/小米9T 印度版");
                map.put("davinci", "红米K20/小米9T");

                map.put("raphael", "红米K20 Pro/小米9T Pro");
                map.put("raphaelin", "红米K20 Pro 印度版");

                map.put("pine", "红米7A");
                map.put("onc", "红米Y3");
                map.put("onclite", "红米7");

                map.put("andromeda", "小米MIX 3 5G");

                map.put("cepheus", "小米9");
                map.put("grus", "小米9 SE");

                map.put("tiare", "红米Go");

                map.put("lavender", "红米Note 7");
                map.put("violet", "红米Note 7 Pro");

                map.put("lotus", "小米Play");

                map.put("tulip", "红米Note 6 Pro");

                map.put("perseus", "小米MIX 3");

                map.put("platina", "小米8 Lite");

                map.put("sakura", "红米6 Pro");
                map.put("beryllium", "POCO F1");

                map.put("daisy", "小米A2 Lite");
                map.put("jasmine", "小米A2");

                map.put("nitrogen", "小米Max 3");

                map.put("cactus", "红米6A");
                map.put("cereus", "红米6");

                map.put("dipper", "小米8");
                map.put("equuleus", "小米8 Pro 屏幕指纹版");
                map.put("sirius", "小米8 SE");
                map.put("ursa", "小米8 透明探索版");

                map.put("ysl", "红米S2/红米Y2");
                map.put("wayne", "小米6X");

                map.put("polaris", "小米MIX 2S");

                map.put("whyred", "红米Note 5/Pro");
                map.put("rosy", "红米5");
                map.put("vince", "红米5 Plus");
                map.put("riva", "红米5A");

                map.put("chiron", "小米MIX 2");
                map.put("jason", "小米Note 3");
                map.put("tissot", "小米A1");
                map.put("ugg", "红米Note 5A 高配版");
                map.put("ugglite", "红米Note 5A 标准版");
                map.put("tiffany", "小米5X");
                map.put("oxygen", "小米Max 2");

                map.put("sagit", "小米6");

                map.put("meri", "小米5C");

                map.put("santoni", "红米4X");
                map.put("mido", "红米Note 4X 高通版");

                map.put("nikel", "红米Note 4 联发科版");
                map.put("markw", "红米4 高配版");
                map.put("prada", "红米4 标准版");
                map.put("rolex", "红米4A");

                map.put("lithium", "小米MIX");

                map.put("scorpio", "小米Note 2");

                map.put("capricorn", "小米5S");
                map.put("natrium", "小米5S Plus");

                map.put("omega", "红米Pro");
                map.put("land", "红米3S");

                map.put("helium", "小米Max 高配版");
                map.put("hydrogen", "小米Max 标准版");

                map.put("aqua", "小米4S");
                map.put("gemini", "小米5");

                map.put("ido", "红米3/Pro");
                map.put("kate", "红米Note 3 台湾特别版");
                map.put("kenzo", "红米Note 3 全网通版");
                map.put("hennessy", "红米Note 3 双网通版");

                map.put("libra", "小米4C");
                map.put("hermes", "红米Note 2");
                map.put("ferrari", "小米4i");
                map.put("lte26007", "红米2A 标准版");

                map.put("leo", "小米Note 顶配版");
                map.put("virgo", "小米Note 双网通/全网通");

                map.put("wt86047", "红米手机2 增强版");
                map.put("wt88047", "红米手机2");

                map.put("dior", "红米Note 4G单卡版");
                map.put("gucci", "红米Note 4G双卡版");

                map.put("cancro", "小米3/小米4");
                map.put("armani", "红米手机1S");

                map.put("HM2014011", "红米手机1S 移动3G版");
                map.put("HM2014501", "红米手机1S 移动4G版");

                map.put("lcsh92", "红米Note");
                map.put("taurus", "小米2A");

                map.put("pisces", "小米3 移动版");
                map.put("HM2013023", "红米手机");
                map.put("aries", "小米2S");
                map.put("mione", "小米1S");

                return map.get(s);
            }

            private static String getPadMarketName(String s) {
                Map<String, String> map = new HashMap<>(7);
// 平板
                map.put("elish", "小米平板5 Pro (WiFi)");
                map.put("enuma", "小米平板5 Pro (5G)");
                map.put("nabu", "小米平板5");
                map.put("clover", "小米平板4/Plus");
                map.put("cappu", "小米平板3");
                map.put("latte", "小米平板2");
                map.put("mocha", "小米平板1");

                return map.get(s);
            }
        }

        /**
         * Prefers the marketing-name property with the brand word removed. If that is empty, it
         * falls back to the hostname, strips the brand prefix and cuts at the last '-'. For
         * example, a hostname whose remainder is "ABC-12" yields "ABC".
         */
        abstract static class HuaweiProductName {
            private static String getProductName() {
                String result = null;
                result = result != null ? result : getProp("ro.config.marketing_name");

                if (!TextUtils.isEmpty(result)) {
                    result = result.replace("HUAWEI", "").trim();
                } else {
                    result = getProp("net.hostname");

                    if (result != null) {
                        result = result.replace("HUAWEI_", "").trim();

                        int index = result.lastIndexOf('-');
                        // A '-' at index 0 is not cut, so a remainder such as "-12" is returned
                        // unchanged.
                        if (index > 0) {
                            result = result.substring(0, index);
                        }
                    }
                }

                return result;
            }
        }

        /**
         * Uses the market-name property and strips a leading brand word once. If the property is
         * null, it falls back to the hostname, removes the prefix with its hyphen, and turns the
         * remaining hyphens into spaces, so "X-Y" becomes "X Y". An empty result from the hostname
         * becomes null.
         */
        abstract static class OppoProductName {
            private static String getProductName() {
                String result = null;
                result = getProp("ro.oppo.market.name");

                // Only null triggers the hostname fallback; a market name made of spaces is
                // returned as "" after trim.
                if (result != null) {

                    if (result.startsWith("OPPO")) {
                        result = result.replaceFirst("OPPO", "").trim();
                    } else {
                        result = result.trim();
                    }
                } else {
                    result = getProp("net.hostname");

                    if (result != null) {
                        result = result.replace("OPPO-", "").replace("-", " ").trim();

                        if (result.length() <= 0) {
                            result = null;
                        }
                    }
                }

                return result;
            }
        }
    }
}
