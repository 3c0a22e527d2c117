package com.dranoto.sdk.fcm;

/**
 * 푸시 알림을 눌러 앱이 열렸을 때, 저장된 알림의 extra 를 받을 Activity 가 구현한다.
 * PangApplication 이 다음에 resume 되는 구현 Activity 에 한 번만 전달한다.
 */
public interface OnNotificationEventListener {
    void onReceiveNotificationData(String data);
}
