/*
 * Turns the arrays from an activity's permission-result callback into one of four PermissionResult
 * outcomes. It forwards that outcome, with the unchanged request code and arrays, to the callback
 * given at construction. Input is checked first. Apps targeting below M are then judged by the
 * permissions actually held. Otherwise the grant results decide between success, permanent refusal
 * and retry, depending on whether a rationale should be shown. With a null callback, each outcome
 * is only logged, except PARAMETER_EXCEPTION, which is dropped without a log.
 */
package permission;

import android.app.Activity;
import android.os.Build;

import app.util.Logger;

/**
 * <pre>
 *     desc   : 此类为帮助类 用于 {@link Activity#onRequestPermissionsResult(int, String[], int[])} 收到了数据
 * </pre>
 */
public final class PermissionDispatcher {

    public final String TAG = "PermissionsDispatcher";

    /**
     * May be null; every branch checks it before calling onResult.
     */
    private PermissionCallback callback;

    public PermissionDispatcher(PermissionCallback callback) {
        this.callback = callback;
    }

    public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
        // Both arrays must be non-null and non-empty. For example, an empty permissions array
        // skips all checks and yields PARAMETER_EXCEPTION.
        if (permissions != null && permissions.length > 0 && grantResults != null && grantResults.length > 0) {
            // Below a target SDK of M, grantResults is not consulted at all. Any permission not
            // actually held gives REFUSED_RETRY and returns early. If all are held, control falls
            // through to the grant check below.
            if (PermissionUtils.getTargetSdkVersion(act) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(act, permissions)) {
                /*兼容Android 6.0之前的版本*/
                if (callback != null) {
                    PermissionResult obtain = PermissionResult.REFUSED_RETRY;
                    Logger.debug(TAG, "接口不为空--返回 状态 " + obtain);
                    this.callback.onResult(requestCode, obtain, permissions, grantResults);
                } else {
                    Logger.debug(TAG, "接口为空--返回 状态 " + PermissionResult.REFUSED_RETRY);
                }
                return;
            }

            //验证所有权限是否都有授权
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if (callback != null) {
                    PermissionResult obtain = PermissionResult.SUCCESS;
                    Logger.debug(TAG, "接口不为空--返回 1 状态 " + obtain);
                    this.callback.onResult(requestCode, obtain, permissions, grantResults);
                } else {
                    Logger.debug(TAG, "接口为空--返回 状态 " + PermissionResult.SUCCESS);
                }
            } else {
                //检查是否总是拒绝权限
                if (!PermissionUtils.shouldShowRationale(act, permissions)) {
                    if (callback != null) {
                        PermissionResult obtain = PermissionResult.PERMANENT_REFUSED;
                        Logger.debug(TAG, "接口不为空--返回 状态 " + obtain);
                        this.callback.onResult(requestCode, obtain, permissions, grantResults);
                    } else {
                        Logger.debug(TAG, "接口为空--返回 状态 " + PermissionResult.PERMANENT_REFUSED);
                    }
                } else {
                    if (callback != null) {
                        PermissionResult obtain = PermissionResult.REFUSED_RETRY;
                        Logger.debug(TAG, "接口不为空--返回 状态 " + obtain);
                        this.callback.onResult(requestCode, obtain, permissions, grantResults);
                    } else {
                        Logger.debug(TAG, "接口为空. onFailure  " + PermissionResult.REFUSED_RETRY);
                    }
                }
            }
        } else if (callback != null) {
            callback.onResult(requestCode, PermissionResult.PARAMETER_EXCEPTION, permissions, grantResults);
        }
    }


    /**
     * Receives the classified outcome along with the original request code and arrays, so the
     * implementer can match it to the request that produced it.
     */
    public interface PermissionCallback {
        /**
         *
         * @param requestCode       请求的code
         * @param permissionResult  结果
         * @param permissions       请求的
         * @param grantResults      对应的结果
         */
        void onResult(int requestCode, PermissionResult permissionResult, String[] permissions, int[] grantResults);
    }

    /**
     * 权限请求之后的结果
     */
    public enum PermissionResult {
        SUCCESS,                /*成功*/
        PARAMETER_EXCEPTION,    /*参数异常*/
        PERMANENT_REFUSED,      /*拒绝且已不再提示*/
        REFUSED_RETRY           /*重试*/
    }
}
