/*
 * Runs ScheduledTask runnables on the main thread through one static Handler bound to the main
 * Looper. schedule posts a Message carrying the task, using the task's id as "what". When the
 * handler runs a repeating task that is not paused, it calls schedule again with the same task.
 * cancel marks the task paused and removes its pending messages, which ends any repetition.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TaskScheduler {

    public static TaskScheduler instance;

    public static TaskScheduler getInstance() {
        if(instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof ScheduledTask) {
                ScheduledTask task = (ScheduledTask) obj;
                task.getRunnable().run();
                // Rescheduling happens after the run, so the gap between runs is the delay plus
                // the run time. A cancel issued inside the runnable sets paused and stops the
                // re-post.
                if (!task.isPaused() && task.isRepeating()) {
                    TaskScheduler.getInstance().schedule(task);
                }
            }
        }
    };

    public void cancel(ScheduledTask task) {
        if (task == null) {
            return;
        }
        // Paused stays true and schedule does not clear it. A cancelled repeating task scheduled
        // again runs once and stops, unless setPaused(false) is called first.
        task.setPaused(true);
        handler.removeMessages(task.getId());
    }

    /**
     * Returns the task id to use with cancel, or -1 for a null task.
     */
    public int schedule(ScheduledTask task) {
        if (task == null) {
            return -1;
        }
        Message msg = Message.obtain();
        msg.obj = task;
        msg.what = task.getId();
        if (task.getDelay() != -1) {
            handler.sendMessageDelayed(msg, task.getDelay());
        } else {
            handler.sendMessage(msg);
        }
        return task.getId();
    }
}
