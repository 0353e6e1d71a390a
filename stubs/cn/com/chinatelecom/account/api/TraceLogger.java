package cn.com.chinatelecom.account.api;

/** Stand-in for China Telecom's account SDK log sink (see CtAuth). */
public interface TraceLogger {
    void debug(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg, Throwable tr);
}
