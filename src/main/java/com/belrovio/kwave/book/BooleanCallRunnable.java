/*
 * Runs the owning JsBridge activity's reload(true) and prints, rather than rethrows, any exception
 * it raises.
 */
package com.belrovio.kwave.book;

class BooleanCallRunnable implements Runnable {
    final JsBridge owner;

    BooleanCallRunnable(JsBridge owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            this.owner.activity.reload(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
