package guide;

import ai.chat.app.controller.base.Presenter;

/**
 * The guide's presenter.
 */
public abstract class GuideView extends Presenter {
    /**
     * Ends the guide. There is no login screen: the server knows the user by its token.
     */
    public abstract void gotoLogin();
}
