package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

/** Stand-in for China Mobile's one-key login callback (see AuthnHelper). */
public interface TokenListener {
    void onGetTokenComplete(JSONObject result);
}
