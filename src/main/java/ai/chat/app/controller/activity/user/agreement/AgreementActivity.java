/*
 * Shows a web page inside a layout with a back control. The page address comes from getPageUrl,
 * which a subclass can override to show another page.
 */
package ai.chat.app.controller.activity.user.agreement;

import ai.chat.app.controller.base.AbsActivity;
import ai.chat.sky.R;
import ai.chat.widget.BaseWebView;

import app.util.PrefsProvider;

/**
 * Shows the user agreement page that the config names, with a back control.
 */
public class AgreementActivity extends AbsActivity {

    /**
     * Read from the app preferences each time it is called.
     */
    protected String getPageUrl() {
        return PrefsProvider.getAppPrefs().getAgreementUrl();
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initData() {
        setContentView(R.layout.act_web_layout);
    }

    @Override
    protected void initViews() {
        // finish closes only this screen.
        findViewById(R.id.web_back).setOnClickListener(v -> finish());
        ((BaseWebView) findViewById(R.id.web_view)).loadUrl(getPageUrl());
    }
}
