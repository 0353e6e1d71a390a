package com.alibaba.ha.adapter;

/** Stand-in for Alibaba EMAS HA's plugins: the remote log (see AliHaAdapter). */
public enum Plugin {
    tlog
}
