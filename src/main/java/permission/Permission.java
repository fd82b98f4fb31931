/*
 * Lists individual runtime permissions, each tied to a string resource id for the label of its
 * category, read back through getLabelRes. Several constants share one label: all five SMS
 * constants map to permission_model_SMS, and both location constants map to
 * permission_model_positioning.
 */
package permission;

import ai.chat.sky.R;

public enum Permission {
    /**
     * Calendar
     */
    READ_CALENDAR(R.string.permission_model_calendar),
    WRITE_CALENDAR(R.string.permission_model_calendar),

    /**
     * Camera
     */
    CAMERA(R.string.permission_model_camera),

    /**
     * Contacts
     */
    READ_CONTACTS(R.string.permission_model_address),
    WRITE_CONTACTS(R.string.permission_model_address),
    /**
     * GET_ACCOUNTS sits with the contact permissions but uses its own account label rather than
     * the address label that READ_CONTACTS and WRITE_CONTACTS share.
     */
    GET_ACCOUNTS(R.string.permission_model_account),

    /**
     * 精确位置信息
     */
    ACCESS_FINE_LOCATION(R.string.permission_model_positioning),
    /**
     * 大致位置信息
     */
    ACCESS_COARSE_LOCATION(R.string.permission_model_positioning),

    /**
     * microphone
     */
    RECORD_AUDIO(R.string.permission_model_audio),

    /**
     * Phone
     */
    READ_PHONE_STATE(R.string.permission_model_phone),
    CALL_PHONE(R.string.permission_model_phone),
    READ_CALL_LOG(R.string.permission_model_phone),
    WRITE_CALL_LOG(R.string.permission_model_phone),

    /**
     * Voicemail(语音邮箱)
     */
    ADD_VOICEMAIL(R.string.permission_model_voicemail),

    /**
     * 使用SIP呼叫
     */
    USE_SIP(R.string.permission_model_sip),

    /**
     * PROCESS_OUTGOING_CALLS is outside the Phone block but still uses the phone label, so it is
     * grouped with the other phone constants wherever labels are compared.
     */
    PROCESS_OUTGOING_CALLS(R.string.permission_model_phone),

    /**
     * Sensors
     */
    BODY_SENSORS(R.string.permission_model_sensor),

    /**
     * SMS
     */
    SEND_SMS(R.string.permission_model_SMS),
    RECEIVE_SMS(R.string.permission_model_SMS),
    READ_SMS(R.string.permission_model_SMS),
    RECEIVE_WAP_PUSH(R.string.permission_model_SMS),
    RECEIVE_MMS(R.string.permission_model_SMS),

    /**
     * Storage
     */
    READ_EXTERNAL_STORAGE(R.string.permission_model_storage),
    WRITE_EXTERNAL_STORAGE(R.string.permission_model_storage);


    /**
     * Set only in the constructor, so each constant's label is fixed.
     */
    private int labelRes;

    Permission(int resId) {
        labelRes = resId;
    }
    public int getLabelRes() {
        return labelRes;
    }
}
