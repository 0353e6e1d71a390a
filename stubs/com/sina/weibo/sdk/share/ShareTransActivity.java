package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Weibo SDK's share activity, which hands over to the Weibo app and returns its
 * answer. Here the answer is already in the intent (see openapi.WBAPIFactory): it is returned as
 * the activity result at once.
 */
public class ShareTransActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
