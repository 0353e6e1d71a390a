/*
 * Hands out int ids for ScheduledTask from one shared counter.
 */
package app.scheduler;

public class IdGenerator {
    public int counter = 0;
    public static IdGenerator instance;

    public static IdGenerator getInstance() {
        if(instance == null) {
            instance = new IdGenerator();
        }
        return instance;
    }

    public int nextId() {
        // The counter is pre-incremented, and on reaching Integer.MAX_VALUE it restarts at 1. For
        // example, from MAX_VALUE - 1 the next id is 1, so ids stay in the range 1 to MAX_VALUE -
        // 1.
        if(++counter == Integer.MAX_VALUE) {
            counter = 1;
        }
        return counter;
    }
}
