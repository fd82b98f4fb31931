/*
 * Empty settings presenter; all behaviour comes from the Presenter base.
 */
package setting;

public final class SettingViewImpl extends SettingView {
}
