package com.alibaba.ha.adapter;

import com.alibaba.ha.adapter.service.tlog.TLogService;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for Alibaba EMAS HA (app monitoring; served only from Alibaba's own repository). It
 * uploads nothing: starting it with the tlog plugin turns on TLogService, which writes to the
 * device log.
 */
public class AliHaAdapter {
    private static final AliHaAdapter INSTANCE = new AliHaAdapter();

    private final Set<Plugin> plugins = EnumSet.noneOf(Plugin.class);

    public static AliHaAdapter getInstance() {
        return INSTANCE;
    }

    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    /** The SDK's own debug output; the stand-in has none. */
    public void openDebug(boolean debug) {
    }

    public void start(AliHaConfig config) {
        if (plugins.contains(Plugin.tlog)) {
            TLogService.start();
        }
    }
}
