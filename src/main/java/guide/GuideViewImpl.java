package guide;

/**
 * Marks the guide as shown and has the screen go on to the chat.
 */
public final class GuideViewImpl extends GuideView {

    @Override
    public void gotoLogin() {
        GuidePresenter guideModel = (GuidePresenter) model;
        if (guideModel != null) {
            guideModel.markGuideShown();
        }
        if (view instanceof GuideNavigator) {
            ((GuideNavigator) view).gotoChat();
        }
    }
}
