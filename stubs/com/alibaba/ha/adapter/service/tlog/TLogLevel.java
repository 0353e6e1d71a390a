package com.alibaba.ha.adapter.service.tlog;

/** Stand-in for Alibaba TLog's levels, lowest first (see TLogService). */
public enum TLogLevel {
    DEBUG, INFO, WARN, ERROR
}
