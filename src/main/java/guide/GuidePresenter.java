package guide;

import app.ui.BaseModel;

/**
 * The guide's model.
 */
public interface GuidePresenter extends BaseModel {
    void markGuideShown();
}
