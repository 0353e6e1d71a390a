package cn.com.chinatelecom.account.api;

/** Stand-in for China Telecom's account SDK callback (see CtAuth). */
public interface ResultListener {
    void onResult(String result);
}
