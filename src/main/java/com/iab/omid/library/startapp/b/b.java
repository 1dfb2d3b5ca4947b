/*
 * Keeps one shared instance that watches screen-off, screen-on and user-present broadcasts and
 * records whether the screen is off. a(Context) must run before b(), which registers the receiver
 * on the application context, sets the started flag d and pushes the current state to the ad
 * sessions. While d is set, each change in the screen-off state reaches the sessions through e()
 * and then the listener f. c() unregisters the receiver and clears both flags and the listener.
 */
package com.iab.omid.library.startapp.b;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

public final class b {

    @SuppressLint("StaticFieldLeak")
    private static b instance = new b();

    private Context context;

    private BroadcastReceiver receiver;

    boolean d;

    boolean e;

    a f;

    private b() {
    }

    public final void b() {
        // Tracks screen on/off and forwards changes to the listener and the active ad sessions
        this.receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                // Only SCREEN_OFF counts as off; SCREEN_ON and USER_PRESENT both yield false, so a
                // repeated event that does not change the state is dropped by the check below.
                boolean screenOff = "android.intent.action.SCREEN_OFF".equals(intent.getAction());
                if (b.this.e != screenOff) {
                    b.this.e = screenOff;
                    if (b.this.d) {
                        b.this.e();
                        a listener = b.this.f;
                        if (listener != null) {
                            listener.a(b.this.d());
                        }
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        this.context.registerReceiver(this.receiver, intentFilter);
        this.d = true;
        e();
    }

    public final void c() {
        if (this.context != null) {
            if (this.receiver != null) {
                this.context.unregisterReceiver(this.receiver);
                this.receiver = null;
            }
        }
        this.d = false;
        this.e = false;
        this.f = null;
    }

    public static b a() {
        return instance;
    }

    final void e() {
        // Active means the screen is not marked off; before any broadcast arrives e is false, so
        // the sessions are told they are active.
        boolean active = !this.e;
        for (com.iab.omid.library.startapp.adsession.b adSession : com.iab.omid.library.startapp.b.a.a().b()) {
            adSession.f().a(active);
        }
    }

    public final void a(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    public final void a(a listener) {
        this.f = listener;
    }

    public final boolean d() {
        return !this.e;
    }

    public interface a {
        void a(boolean active);
    }
}
