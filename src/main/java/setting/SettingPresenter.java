package setting;

import app.ui.BaseModel;

/**
 * The settings panel's model; the panel keeps no data.
 */
public interface SettingPresenter extends BaseModel {
}
