/*
 * Hands the config fetch straight to one ConfigManager that this model creates and keeps for its
 * lifetime.
 */
package main;

import android.content.Context;

import app.attribution.ConfigManager;

public final class MainModelImpl implements MainModel {
    private final ConfigManager configManager = new ConfigManager();

    @Override
    public void fetchConfig(Context context, ConfigManager.ConfigListener listener) {
        configManager.fetchConfig(context, listener);
    }
}
