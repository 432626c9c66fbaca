package com.zallador.estd.ebms.module.twoway;

/**
 * Timed wait on a private monitor. A notification sent before the wait starts is remembered, so
 * that wait then returns at once.
 */
public class TimeOutLock {

    private final long timeOutinMillSecs;

    private final Object lock = new Object();

    private boolean notified;

    public TimeOutLock(int timeOut) {
        super();
        this.timeOutinMillSecs = timeOut;
    }

    public void waitTillNotificationOrTimeout() throws InterruptedException {
        synchronized (lock) {
            // Per Object.wait, a timeout of 0 waits until notified.
            if (!notified)
                lock.wait(timeOutinMillSecs);
        }
    }

    public void sendNotification() {
        synchronized (lock) {
            notified = true;
            lock.notify();
        }
    }
}
