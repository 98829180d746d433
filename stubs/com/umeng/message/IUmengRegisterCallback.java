// Stand-in for the Umeng push SDK's registration callback; not the vendor's code.
// The old API's callers implement onRegistered, the newer ones onSuccess/onFailure; both are told.
package com.umeng.message;

public interface IUmengRegisterCallback {
    default void onRegistered(String registrationId) {
    }

    default void onSuccess(String deviceToken) {
    }

    default void onFailure(String code, String message) {
    }
}
