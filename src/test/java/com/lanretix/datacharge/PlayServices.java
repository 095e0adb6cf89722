/*
 * Stand-in for Google Play services on the host, which Robolectric lacks: the package that Firebase
 * looks for, and its token registration, bound as Play services' Messenger is bound. It hands
 * Firebase this device's push token as the push service issues one: the same token until Firebase
 * deletes it, a new one after. Nothing is pushed from here.
 */
package com.lanretix.datacharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.UUID;

public final class PlayServices {
    private static final String PACKAGE = "com.google.android.gms";
    private static String token;

    private PlayServices() {
    }

    /**
     * Installs the package with the permission that Firebase checks, and lets bindService reach its
     * registration, which has issued no token yet.
     */
    static void install(Application app) {
        synchronized (PlayServices.class) {
            token = null;
        }
        PackageInfo gms = new PackageInfo();
        gms.packageName = PACKAGE;
        // from version 12000000 Firebase asks for tokens through a bound Messenger
        gms.versionCode = 212418000;
        gms.requestedPermissions = new String[] {"com.google.android.c2dm.permission.SEND"};
        gms.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(gms);
        Messenger registration = new Messenger(new Handler(Looper.getMainLooper(), PlayServices::register));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(PACKAGE),
            new ComponentName(PACKAGE, PACKAGE + ".TokenRegistration"), registration.getBinder());
    }

    /** The device token that Firebase was handed last, or null when none is issued. */
    public static synchronized String token() {
        return token;
    }

    /** Answers a token request ("data": appid, sender, scope, …) or its deletion ("delete"). */
    private static boolean register(Message request) {
        Bundle asked = request.getData().getBundle("data");
        Bundle answer = new Bundle();
        synchronized (PlayServices.class) {
            if (asked.containsKey("delete")) {
                token = null;
                answer.putString("unregistered", asked.getString("appid"));
            } else {
                if (token == null) {
                    token = asked.getString("appid") + ":" + UUID.randomUUID();
                }
                answer.putString("registration_id", token);
            }
        }
        Message reply = Message.obtain();
        reply.arg1 = request.arg1;
        reply.getData().putBundle("data", answer);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }
}
