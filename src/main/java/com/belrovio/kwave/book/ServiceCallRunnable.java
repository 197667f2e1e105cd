/*
 * Carries four strings captured at construction to the owner activity's callService, in the same
 * order, when the runnable executes.
 */
package com.belrovio.kwave.book;

class ServiceCallRunnable implements java.lang.Runnable {
    private final String first;
    private final String second;
    private final String third;
    private final String fourth;
    final JsBridge owner;

    ServiceCallRunnable(JsBridge owner, String first, String second, String third, String fourth) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public void run() {
        this.owner.activity.callService(this.first, this.second, this.third, this.fourth);
    }
}
