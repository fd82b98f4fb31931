/*
 * Lists permission categories, each tied to a label string resource exposed through getLabelRes.
 * Both location constants share the positioning label, and MICROPHONE uses a microphone label.
 */
package permission;

import ai.chat.sky.R;

public enum PermissionGroup {
    CALENDAR(R.string.permission_model_calendar),
    CAMERA(R.string.permission_model_camera),
    CONTACTS(R.string.permission_model_address),
    LOCATION(R.string.permission_model_positioning),
    LOCATION_BAIDU(R.string.permission_model_positioning),
    MICROPHONE(R.string.permission_model_microphone),
    PHONE(R.string.permission_model_phone),
    SENSORS(R.string.permission_model_sensor),
    SMS(R.string.permission_model_SMS),
    STORAGE(R.string.permission_model_storage);


    private int labelRes;

    PermissionGroup(int resId) {
        labelRes = resId;
    }

    public int getLabelRes() {
        return labelRes;
    }
}
