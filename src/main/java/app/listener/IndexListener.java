/*
 * Callback that receives a single int index; implementers decide what it means.
 */
package app.listener;

public interface IndexListener {
    void onIndex(int index);
}
