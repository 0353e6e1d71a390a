/*
 * Describes one job for TaskScheduler: the Runnable to run, a delay, and flags for repeating and
 * paused. Each instance takes a fresh id from IdGenerator when constructed. The scheduler uses
 * that id as the Message "what" value for cancelling, and equals compares tasks by it.
 */
package app.scheduler;

public class ScheduledTask {
    /**
     * No setter exists, so callers set this field directly to make the scheduler re-post the task
     * after each run.
     */
    public boolean repeating = false;
    public int id = 0;
    public Runnable runnable;
    /**
     * -1 means post with no delay. Any other value, including 0, goes through sendMessageDelayed.
     */
    public long delay = -1;
    public boolean paused = false;

    public ScheduledTask() {
        // Ids come from a wrapping counter, so after about two billion tasks a new task can share
        // an id with an old one.
        assignId();
    }

    public final void assignId() {
        this.id = IdGenerator.getInstance().nextId();
    }

    public long getDelay() {
        return delay;
    }

    public int getId() {
        return id;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ScheduledTask) {
            return ((ScheduledTask)obj).id == this.id;
        }else {
            // For any object that is not a ScheduledTask, this is identity equality, which returns
            // false.
            return super.equals(obj);
        }
    }

    public boolean isRepeating() {
        return repeating;
    }

    public ScheduledTask setPaused(boolean paused) {
        this.paused = paused;
        return this;
    }

    public ScheduledTask setDelay(long delay) {
        this.delay = delay;
        return this;
    }

    public ScheduledTask setRunnable(Runnable runnable) {
        this.runnable = runnable;
        return this;
    }
}
