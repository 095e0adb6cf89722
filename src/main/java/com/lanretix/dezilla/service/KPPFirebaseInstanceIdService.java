/*
 * Subclasses the Firebase instance-ID service without overriding anything, so the base behavior
 * applies unchanged.
 */
package com.lanretix.dezilla.service;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Firebaseインスタンス取得サービス。
 */
public class KPPFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private static final String TAG = "KPPFirebaseInstanceIdService";

}
