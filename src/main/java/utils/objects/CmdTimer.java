package utils.objects;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The one timer for periodic watch commands. cancel() drops its tasks; the next schedule starts a
 * new java.util.Timer, since a cancelled one cannot schedule again.
 */
public class CmdTimer {

    private static final CmdTimer instance = new CmdTimer();
    private Timer timer;

    public static CmdTimer getInstanse() {
        return instance;
    }

    public synchronized void schedule(TimerTask task, long delay, long period) {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(task, delay, period);
    }

    public synchronized void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
