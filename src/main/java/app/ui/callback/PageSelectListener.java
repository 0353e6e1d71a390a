/*
 * Callback with one method that receives the selected page position.
 */
package app.ui.callback;

public interface PageSelectListener {
    void onPageSelected(int position);
}
