/*
 * Shows an update prompt when a remotely configured Android version is newer than the installed
 * one. On each onCreate, checkAppVersion reads the stored version config and compares the two
 * versions. If the configured one is newer, it builds a VersionHintDialog and wires it to a
 * DialogController, which shows the dialog and is also how the dialog dismisses itself. The static
 * versionCheckPending flag is shared by every subclass instance in the process and keeps the
 * prompt from appearing again once shown. Confirming launches the intent built by
 * parseUpdateIntent.
 */
package ai.chat.app.controller.base;

import ai.chat.app.controller.model.config.ConfigVersionEntity;
import ai.chat.sky.R;

import app.device.AppInfo;
import app.dialog.DialogController;
import app.dialog.DialogManager;
import app.dialog2.BaseDialogFragment;
import app.ui.BaseModel;
import app.util.PrefsProvider;
import crashreport.CrashReporter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

public abstract class BaseCheckVersionActivity<P extends Presenter, M extends BaseModel> extends AbsMVPFrameActivity<P, M> {

    /**
     * Set to false when the dialog is shown and again on confirm or dismiss. Nothing in this class
     * sets it back to true, so activities created later skip the prompt.
     */
    public static boolean versionCheckPending = true;

    /**
     * Critical-priority, frameless dialog fragment whose view and input handling live in
     * dialogPanelHelper. configure must be called before it is shown, and setDialogManager before
     * any dismiss can take effect.
     */
    public static class VersionHintDialog extends BaseDialogFragment implements DialogController.PriorityProvider {

        /**
         * Holds the dialog's settings and its click and key handling, while a subclass decides how
         * requestDismiss closes the dialog.
         */
        abstract static class DialogPanelHelper {

            private final View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // Clicks on the background and on the close view only dismiss, and only
                        // when cancelling is allowed; with cancelDisabled they are ignored.
                        case R.id.rootView:
                        case R.id.closeView: {
                            if (!cancelDisabled) {
                                requestDismiss();
                            }
                            break;
                        }
                        // Confirm dismisses first when allowed, then notifies the listener. With
                        // cancelDisabled the dialog stays open after confirm.
                        case R.id.confirm_btn: {
                            if (!cancelDisabled) {
                                requestDismiss();
                            }
                            if (versionDialogListener != null) {
                                versionDialogListener.onConfirm(cancelDisabled);
                            }
                            break;
                        }
                    }
                }
            };
            /**
             * When true, hides the close view and blocks every dismissal path handled in this
             * helper.
             */
            private boolean cancelDisabled;
            private String content;
            private VersionDialogListener versionDialogListener;

            public View createView(LayoutInflater inflater, ViewGroup container) {
                View view = inflater.inflate(R.layout.dialog_app_new_version_panel1, container, false);
                view.setOnClickListener(listener);
                TextView textView = view.findViewById(R.id.content);
                if (textView != null) {
                    textView.setText(content);
                }
                View confirmBtn = view.findViewById(R.id.confirm_btn);
                if (confirmBtn != null) {
                    confirmBtn.setOnClickListener(listener);
                }
                View closeView = view.findViewById(R.id.closeView);
                if (closeView != null) {
                    // INVISIBLE rather than GONE keeps the close view's space in the layout.
                    closeView.setVisibility(cancelDisabled ? View.INVISIBLE : View.VISIBLE);
                    closeView.setOnClickListener(listener);
                }
                return view;
            }

            /**
             * Called from onDismiss, so it runs for any dismissal of the fragment's dialog, not
             * only a cancel.
             */
            void notifyDismiss() {
                if (versionDialogListener != null) {
                    versionDialogListener.onCancel(cancelDisabled);
                }
            }

            /**
             * The back key is always consumed, so the dialog's own handling never sees it. It
             * dismisses only on ACTION_UP, so one press closes the dialog once, and it does
             * nothing when cancelDisabled.
             */
            boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!cancelDisabled && event.getAction() == KeyEvent.ACTION_UP) {
                        requestDismiss();
                    }
                    return true;
                } else {
                    return false;
                }
            }

            abstract void requestDismiss();

        }

        interface VersionDialogListener {

            void onConfirm(boolean cancelDisabled);

            void onCancel(boolean cancelDisabled);
        }

        private final DialogPanelHelper dialogPanelHelper = new DialogPanelHelper() {

            @Override
            void requestDismiss() {
                // Null until setDialogManager is called; until then, dismiss requests are dropped.
                if (dialogManager != null) {
                    dialogManager.dismiss();
                }
            }
        };

        private DialogController dialogManager;

        public VersionHintDialog configure(boolean cancelDisabled, String content, VersionHintDialog.VersionDialogListener listener) {
            dialogPanelHelper.cancelDisabled = cancelDisabled;
            dialogPanelHelper.content = content;
            dialogPanelHelper.versionDialogListener = listener;
            return this;
        }

        @Override
        protected void onDialogCreated(Dialog dialog) {
            super.onDialogCreated(dialog);
            // Outside touches and default cancelling are turned off so that every close goes
            // through dialogPanelHelper, which applies cancelDisabled.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnKeyListener(dialogPanelHelper::onKey);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            dialogPanelHelper.notifyDismiss();
        }

        @Override
        protected void onContentAttached() {
            super.onContentAttached();
            applyImmersiveMode(false, false);
        }

        public void setDialogManager(DialogController dialogManager) {
            this.dialogManager = dialogManager;
        }

        @Override
        public int getPriority() {
            return DialogManager.LEVEL_CRITICAL;
        }

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container) {
            return dialogPanelHelper.createView(inflater, container);
        }

        @Override
        protected int getDialogStyle() {
            return STYLE_NO_FRAME;
        }

        @Override
        protected String getFragmentTag() {
            return "AppNewVersionHintPanelDialog";
        }

        @Override
        protected int getThemeResId() {
            return R.style.CustomDialogFragmentWithClipBoard;
        }
    }

    /**
     * Returns null for a null uri. An intent-scheme uri is parsed as a full intent only when its
     * link parameter is an https Play Store details page, without its component or selector.
     * Otherwise, or if parsing throws, a plain ACTION_VIEW on the uri is used.
     */
    private Intent parseUpdateIntent(Uri uri, String intentUri) {
        Intent updateIntent = null;
        if (uri != null) {
            try {
                String link = uri.getQueryParameter("link");
                if (TextUtils.equals(uri.getScheme(), "intent") && URLUtil.isNetworkUrl(link)
                        && link.startsWith("https://play.google.com/store/apps/details?id=")) {
                    updateIntent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
                    // Clearing the component and selector means the parsed intent cannot name a
                    // specific component; it resolves through its other fields.
                    updateIntent.setComponent(null);
                    updateIntent.setSelector(null);
                }
                if (updateIntent == null) {
                    updateIntent = new Intent(Intent.ACTION_VIEW, uri);
                }
            } catch (Exception e) {
                updateIntent = new Intent(Intent.ACTION_VIEW, uri);
            } catch (Throwable th) {
                new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_DEFAULT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                throw th;
            }
            // Added on every non-null path, so the caller always gets an intent with the default
            // category and the new-task flag.
            updateIntent.addCategory(Intent.CATEGORY_DEFAULT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return updateIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAppVersion();
    }

    /**
     * Versions are compared part by part as integers, a missing part counting as 0. Against an
     * installed "2.3.1", a configured "2.4.0" or "2.10" shows the dialog and "2.3.0" does not.
     */
    private void checkAppVersion() {
        // Nothing happens without a stored config or when the config is disabled.
        ConfigVersionEntity configVersionEntity = PrefsProvider.getAppPrefs().getConfigVersion();
        if (configVersionEntity == null || !configVersionEntity.isEnabled()) {
            return;
        }
        String explain = configVersionEntity.getExplain();
        String androidVersion = configVersionEntity.getAndroidVersion();
        String url = configVersionEntity.getUrl();

        try {
            // A configured version equal to or older than the installed one returns here. The
            // comparison runs before the pending flag is checked, so a malformed configured
            // version is still reported below even after the prompt was shown.
            if (compareVersions(androidVersion, AppInfo.getVersionName()) <= 0 || !versionCheckPending) {
                return;
            }
            // Cleared before showing, so a later onCreate, even in another activity, cannot open a
            // second dialog.
            versionCheckPending = false;
            // An update setting of 2 makes the dialog non-cancellable.
            VersionHintDialog versionHintDialog = new VersionHintDialog()
                    .configure(PrefsProvider.getAppPrefs().getConfigVersionUpdate() == 2, explain, new VersionHintDialog.VersionDialogListener() {

                        @Override
                        public void onConfirm(boolean cancelDisabled) {
                            versionCheckPending = false;
                            // The same url string is used twice: parsed into the Uri for the
                            // checks, and passed raw because Intent.parseUri needs the original
                            // string.
                            startActivity(parseUpdateIntent(Uri.parse(url), url));
                        }

                        @Override
                        public void onCancel(boolean cancelDisabled) {
                            versionCheckPending = false;
                        }
                    });
            versionHintDialog.setActivity(this);
            DialogController dialogController = DialogController.createWithTarget(versionHintDialog);
            // The controller must be set before show, since requestDismiss goes through it.
            versionHintDialog.setDialogManager(dialogController);
            dialogController.show();
        } catch (Exception e) {
            // Catches failures from compareVersions, such as a null configured version or a
            // non-numeric part, and failures while building or showing the dialog.
            CrashReporter.reportException(e);
        }
    }

    /**
     * Returns a negative, zero or positive value, like Integer.compare. Each part goes through
     * Integer.parseInt, so a part like "1-beta" throws NumberFormatException. Example: "2.10"
     * against "2.3.1" compares 2 with 2, then 10 with 3, and returns a positive value before the
     * third part is read.
     */
    private static int compareVersions(String version, String other) {
        String[] parts = version.split("\\."), otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int diff = Integer.compare(i < parts.length ? Integer.parseInt(parts[i]) : 0,
                    i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
