/*
 * Deprecated callback with the same single int-index shape as IndexListener.
 */
package app.listener;

@Deprecated
public interface LegacyIndexListener {
  void onIndex(int index);
}
