package cn.com.chinatelecom.account.api;

/** Stand-in for China Telecom's account SDK timeouts: no request leaves the stand-in (see CtAuth). */
public class CtSetting {
    public void setConnTimeout(int millis) {
    }

    public void setReadTimeout(int millis) {
    }

    public void setTotalTimeout(int millis) {
    }
}
