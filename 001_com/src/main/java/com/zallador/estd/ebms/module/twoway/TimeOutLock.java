package com.zallador.estd.ebms.module.twoway;

/**
 * Timed wait on a private monitor. A notification sent before the wait starts is not remembered.
 */
public class TimeOutLock {

    private final long timeOutinMillSecs;

    private final Object lock = new Object();

    public TimeOutLock(int timeOut) {
        super();
        this.timeOutinMillSecs = timeOut;
    }

    public void waitTillNotificationOrTimeout() throws InterruptedException {
        synchronized (lock) {
            // Per Object.wait, a timeout of 0 waits until notified.
            lock.wait(timeOutinMillSecs);
        }
    }

    public void sendNotification() {
        synchronized (lock) {
            lock.notify();
        }
    }
}
