package ai.chat.app.controller.activity.user.policy;

import ai.chat.app.controller.activity.user.agreement.AgreementActivity;

import app.util.PrefsProvider;

/**
 * Shows the privacy policy page that the config names.
 */
public final class PolicyActivity extends AgreementActivity {

    @Override
    protected String getPageUrl() {
        return PrefsProvider.getAppPrefs().getPolicyUrl();
    }
}
