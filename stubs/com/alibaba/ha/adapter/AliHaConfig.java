package com.alibaba.ha.adapter;

import android.app.Application;
import android.content.Context;

/** Stand-in for Alibaba EMAS HA's start-up settings (see AliHaAdapter). */
public class AliHaConfig {
    public String appKey;
    public String appSecret;
    public String rsaPublicKey;
    public String appVersion;
    public String channel;
    public String userNick;
    public Application application;
    public Context context;
    public Boolean isAliyunos;
}
