package main;

import android.content.Context;

import app.attribution.ConfigManager;
import app.ui.BaseModel;

public interface MainModel extends BaseModel {
    /**
     * Fetches the app config from the server and stores it; the listener hears whether it came.
     */
    void fetchConfig(Context context, ConfigManager.ConfigListener listener);
}
