/*
 * Records in the app preferences that the guide has been shown.
 */
package guide;

import app.util.PrefsProvider;

public final class GuidePresenterImpl implements GuidePresenter {

    @Override
    public void markGuideShown() {
        PrefsProvider.getAppPrefs().markAppGuideShown();
    }
}
