/*
 * Initialization outcomes; AppInfo.initialize sets Normal when it runs.
 */
package app.device;

public enum InitStatus {
    None,
    Normal,
    SysVersionError,
    ResolutionError,
    SdCardSmallError,
    AppConfigError,
    DeviceConfigError,
    ServerConfigError,
    UnknownError
}
