/*
 * Base activity that routes runtime-permission results through a PermissionDispatcher and explains
 * refusals. onRequestPermissionsResult filters each result and passes it to the dispatcher created
 * in onCreate, whose callback first offers it to handlePermissionResult. If that returns false and
 * the result is not SUCCESS, the first refused permission found in permissionEnums picks the label
 * for an uncancelable, critical-priority error dialog. Confirming that dialog calls the
 * onErrorDialogConfirmed hook.
 */
package ai.chat.app.controller.base;

import ai.chat.sky.R;

import app.dialog.CancelMode;
import app.dialog.DialogController;
import app.dialog.DialogManager;
import permission.Permission;
import permission.PermissionDispatcher;
import permission.PermissionGroup;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

@SuppressLint("Registered")
public class BasePermissionActivity extends AbsActivity {

    /**
     * Maps a permission string to its Permission or PermissionGroup enum, which picks the message
     * shown after a refusal. A subclass fills it for the permissions it requests.
     */
    protected final LinkedHashMap<String, Enum> permissionEnums = new LinkedHashMap<>();
    private final PermissionDispatcher.PermissionCallback permissionCallback = new PermissionDispatcher.PermissionCallback() {

        @Override
        public void onResult(int requestCode, PermissionDispatcher.PermissionResult permissionResult, String[] permissions, int[] grantResults) {
            // A subclass returns true here to take over the result and suppress the default
            // message.
            if (handlePermissionResult(requestCode, permissionResult)) {
                return;
            }
            // A null result is ignored, just like SUCCESS.
            if (permissionResult != null && permissionResult != PermissionDispatcher.PermissionResult.SUCCESS) {
                Enum permissionEnum = findPermissionEnum(permissions, grantResults);
                // A Permission goes to showPermissionDenied and a PermissionGroup to
                // showPermissionRationale; both build the same message from the enum's label.
                if (permissionEnum instanceof Permission) {
                    showPermissionDenied((Permission) permissionEnum);
                } else if (permissionEnum instanceof PermissionGroup) {
                    showPermissionRationale((PermissionGroup) permissionEnum);
                }
            }
        }

        // Searches in the order of the permissions array, not the map's order. With grant results,
        // the first non-empty, refused permission that has an entry wins: for [A, B] with
        // [GRANTED, DENIED] and both mapped, B's enum is returned. Without grant results, the
        // first mapped permission wins. Arrays of different lengths, an empty map or no match give
        // null, and then nothing is shown.
        Enum findPermissionEnum(String[] permissions, int[] grantResults) {
            if (permissions != null && permissionEnums != null && permissionEnums.size() > 0) {
                if (grantResults != null) {
                    if (permissions.length != grantResults.length) {
                        return null;
                    }
                    int permissionCount = permissions.length;
                    for (int i = 0; i < permissionCount; i++) {
                        String permission = permissions[i];
                        int result = grantResults[i];
                        if (!TextUtils.isEmpty(permission) && result != PackageManager.PERMISSION_GRANTED) {
                            Enum permissionEnum = permissionEnums.get(permission);
                            if (permissionEnum != null) {
                                return permissionEnum;
                            }
                        }
                    }
                    return null;
                }
                for (String permission : permissions) {
                    if (!TextUtils.isEmpty(permission)) {
                        Enum permissionEnum = permissionEnums.get(permission);
                        if (permissionEnum != null) {
                            return permissionEnum;
                        }
                    }
                }
                return null;
            }
            return null;
        }
    };
    /**
     * Also the starting value of currentRequestCode. Nothing here changes either one, so only
     * results for request code 1 are handled.
     */
    protected final int requestCode = 1;
    protected final HashMap permissionStates = new HashMap<>();
    private PermissionDispatcher permissionRequester = null;
    private int currentRequestCode = requestCode;

    /**
     * A null array, or any null or empty entry, rejects the whole result; an empty array passes.
     */
    private boolean hasValidPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (TextUtils.isEmpty(permission)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    private void showDeniedMessage(String permissionDescription) {
        if (!TextUtils.isEmpty(permissionDescription)) {
            // The localized template receives the permission's label as its argument.
            showErrorDialog(String.format(Locale.getDefault(), getString(R.string.error_dialog_content_permission_denied), permissionDescription));
        }
    }

    private void showErrorDialog(String message) {
        // Skipped when the activity is finishing or the message is empty.
        if (!isFinishing() && !TextUtils.isEmpty(message)) {
            DialogController.createWithMessage(CancelMode.UnCancelable, this, message, R.string.confirm,
                    this::onErrorDialogConfirmed)
                    .setPriority(DialogManager.LEVEL_CRITICAL).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once, so the dispatcher keeps using permissionCallback for the life of the
        // activity.
        if (permissionRequester == null) {
            this.permissionRequester = new PermissionDispatcher(permissionCallback);
        }
    }

    /**
     * Empty hook, called when the user confirms the permission error dialog.
     */
    public void onErrorDialogConfirmed() {
    }

    /**
     * Final, so every result passes this filter. Results for any request code other than
     * currentRequestCode are dropped, and currentRequestCode is the protected requestCode.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!hasValidPermissions(permissions)) {
            return;
        }
        if (requestCode == currentRequestCode && permissionRequester != null) {
            permissionRequester.onRequestPermissionsResult(this, currentRequestCode, permissions, grantResults);
        }
    }

    protected void showPermissionDenied(Permission reason) {
        if (reason != null) {
            showDeniedMessage(getString(reason.getLabelRes()));
        }
    }

    protected void showPermissionRationale(PermissionGroup reason) {
        if (reason != null) {
            showDeniedMessage(getString(reason.getLabelRes()));
        }
    }

    /**
     * The default of false leaves the result to the built-in message handling.
     */
    public boolean handlePermissionResult(int requestCode, PermissionDispatcher.PermissionResult permissionResult) {
        return false;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initPresenter() {

    }
}
