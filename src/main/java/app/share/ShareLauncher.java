package app.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a request's title and link (mode 6) through the system's share sheet; its answer comes
 * back as activity result 1000 (ShareManager.onActivityResult).
 */
public class ShareLauncher {
    public static void share(Activity activity, ShareManager.ShareRequest req) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, req.title + " " + req.webUrl);
        activity.startActivityForResult(Intent.createChooser(send, req.title), 1000);
    }
}
