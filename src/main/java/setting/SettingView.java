package setting;

import ai.chat.app.controller.base.Presenter;

/**
 * The settings panel's presenter: the panel only opens other screens, so it adds nothing.
 */
public abstract class SettingView extends Presenter {
}
