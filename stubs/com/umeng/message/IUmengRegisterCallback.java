package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's registration callback (not served): the device token once the
 * device is registered.
 */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);
}
