/*
 * Empty settings model that only supplies a SettingPresenter instance.
 */
package setting;

public final class SettingPresenterImpl implements SettingPresenter {
}
