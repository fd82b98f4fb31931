package main;

/**
 * Fetches the config once the splash is shown, then moves on whether or not it came.
 */
public final class MainPresenterImpl extends MainPresenter {

    @Override
    protected void onViewReady() {
        super.onViewReady();
        final MainView mainView = (MainView) view;
        MainModel mainModel = (MainModel) model;
        if (mainView != null && mainModel != null) {
            mainModel.fetchConfig(mainView.getActivity(), ready -> mainView.navigateAfterDelay());
        }
    }
}
