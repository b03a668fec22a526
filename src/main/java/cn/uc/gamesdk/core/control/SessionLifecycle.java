/*
 * Tracks whether a login session is running and logs its length when it stops. Both methods are
 * synchronized on the class and guarded by running, so only the first start records the time.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.log.Logger;

/**
 * 登录会话的生命周期，与sid刷新定时器同起同停。重复调用start/stop不会重复记录。
 */
public class SessionLifecycle {
    private static final String TAG = "SessionLifecycle";
    private static boolean running = false;
    private static long startTime = 0L;

    public static synchronized void start() {
        if (!running) {
            running = true;
            // Example: a start at 1000 ms and a stop at 4500 ms logs 3500ms.
            startTime = System.currentTimeMillis();
            Logger.log(TAG, "start", "登录会话开始");
        }
    }

    public static synchronized void stop() {
        if (running) {
            running = false;
            Logger.log(TAG, "stop", "登录会话结束，持续" + (System.currentTimeMillis() - startTime) + "ms");
        }
    }
}
