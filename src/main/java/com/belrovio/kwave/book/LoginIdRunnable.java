/*
 * Passes a login id, captured at construction, to the owner activity's setLoginId when run on
 * whichever thread executes it.
 */
package com.belrovio.kwave.book;

import android.util.Log;

class LoginIdRunnable implements java.lang.Runnable {
    private final String loginId;
    final JsBridge owner;

    LoginIdRunnable(JsBridge owner, String loginId) {
        this.owner = owner;
        this.loginId = loginId;
    }

    public void run() {
        Log.d("Koriia", "Koriia - MainActivity setLoginId, run");
        this.owner.activity.setLoginId(this.loginId);
    }
}
