// Stand-in for the app-side Umeng push helper interface (com.umeng.message.DeviceTokenInterface; in no served artifact): only the members this app calls.
package com.umeng.message;

public interface DeviceTokenInterface {
    void setDeviceToken(int code, String deviceToken);

    void notificationClick(String code);
}
