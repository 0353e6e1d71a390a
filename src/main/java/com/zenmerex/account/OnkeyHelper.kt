/*
 * Drives AuthManager's one-tap carrier login: preFetchPhoneNumber configures and initialises the
 * SDK and then asks for the phone number, and preFetchToken requests the login token map.
 * preFetchToken does no initialisation, so it depends on an earlier preFetchPhoneNumber call.
 * Results come back through per-instance LiveData fields that are reused across calls.
 */
package com.zenmerex.account

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import auth.core.AuthParams
import auth.core.LoginAuthRequest
import auth.core.LoginResult
import auth.core.OfferNumberRequest
import auth.core.PhoneNumberResult
import com.galravan.authlib.AuthManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Keep
class OnkeyHelper {
    /**
     * These ids and keys go into AuthParams, one set for each carrier plus the aggregator id.
     */
    val CMCC_APPID = "YOUR_CMCC_APP_ID"
    val CMCC_APP_KEY = "YOUR_CMCC_APP_KEY"
    val CUCC_APP_ID = "YOUR_CUCC_APP_ID"
    val CUCC_APP_KEY = "YOUR_CUCC_APP_KEY"
    val CTCC_APPID = "YOUR_CTCC_APP_ID"
    val CTCC_APPSECRET = "YOUR_CTCC_APP_SECRET"
    val COSMOS_APPID = "YOUR_COSMOS_APP_ID"

    // 初始化SDK需要的参数
    private var authManagerConfig: AuthParams? = null
    // 预取号结果监听
    private var preFetchLiveData = MutableLiveData<String>()
    // 预取令牌结果监听
    private var preFetchTokenLiveData= MutableLiveData<MutableMap<String, String>>()

    fun preFetchPhoneNumber(actiity:FragmentActivity): MutableLiveData<String> {
        // The config is rebuilt on every call, and debug mode is always on.
        authManagerConfig = with(AuthParams.Builder()) {
            setApplication(actiity.application)
            setAppId(COSMOS_APPID) //聚合的appId
            setCmccAppId(CMCC_APPID) // 中国移动appId
            setCmccAppKey(CMCC_APP_KEY)
            setCtccAppId(CTCC_APPID) // 中国电信appId
            setCtccAppSecret(CTCC_APPSECRET)
            setCuccAppId(CUCC_APP_ID) //中国联通appId
            setCuccAppKey(CUCC_APP_KEY)
            setDebug(true)
            build()
        }

        GlobalScope.launch {
            // An init result of -1 counts as failure, and any other value continues to
            // offerNumber.
            if (AuthManager.getInstance().init(authManagerConfig) == -1) {
                preFetchLiveData.postValue("")
                return@launch
            }
            AuthManager.getInstance().offerNumber(object : OfferNumberRequest {
                override fun onOfferNumber(result: PhoneNumberResult) {
                    if (!result.success) {
                        // Failure posts an empty string, the same value that init failure posts,
                        // so observers cannot tell the two cases apart.
                        preFetchLiveData.postValue("")
                        return
                    }
                    preFetchLiveData.postValue(result.phoneNumber)
                }
            })
        }

        // The same LiveData is returned on every call, so a newly attached observer first receives
        // the previous result, if there is one.
        return preFetchLiveData
    }

    fun preFetchToken(): MutableLiveData<MutableMap<String, String>> {
        AuthManager.getInstance().loginAuth(object :LoginAuthRequest{
            override fun onLoginAuth(result: LoginResult) {
                // Failure posts nothing, so observers of the token map receive no value for that
                // attempt.
                if (result.success){
                    // 预取令牌成功
                    preFetchTokenLiveData.postValue(AuthManager.getInstance().requestBodyMap)
                }
            }
        })

        return preFetchTokenLiveData
    }


}
