package com.zenmerex.handsome.wxapi

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.Toast
import account.viewmodel.AccountViewModel
import app.image2.AppUiUtils
import app.network.Http
import app.log.log
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.zenmerex.account.AccountInitializer
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.loadServer
import com.zenmerex.router.wel.IWelcome
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : BaseToolbarActivity(), IWXAPIEventHandler {

    private var listener: AccountViewModel? = null

    private var codeCallback: ((String) -> Unit)? = null
    private val tag = WXEntryActivity::class.java.simpleName

    private var errorMessage = ""

    /**
     * Runs the request that onReq posted once its delay has passed; the message obj is cast back
     * to BaseReq, and a null request is ignored by handleRequest.
     */
    private val handler = object : Handler() {

        override fun dispatchMessage(msg: Message?) {
            super.dispatchMessage(msg)
            val obj = msg?.obj
            handleRequest(obj as BaseReq?)
        }

    }

    /**
     * Acts only on show-message requests from WeChat; a null messageExt opens nothing, and any
     * text without the app scheme opens the plain welcome screen.
     */
    fun handleRequest(req: BaseReq?) {
        if (req != null && req.type == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && req is ShowMessageFromWX.Req) {
            val message: String? = req.message.messageExt
            Log.d(tag, message)
            message?.let {
                if (it.startsWith("handsome://")) {
                    loadServer(this, IWelcome::class.java).startWelCome(it)
                } else {
                    loadServer(this, IWelcome::class.java).startWelCome()
                }
            }
        }
    }

    fun setListener(bind: AccountViewModel?) {
        this.listener = bind
    }

    fun setCodeCallback(block: ((String) -> Unit)?) {
        this.codeCallback = block
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log("$tag------onCreate")
        // The SDK parses the intent and calls onReq or onResp on this activity.
        AccountInitializer.wxApi.handleIntent(intent, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        log("$tag------onDestroy")

    }

    @Instrumented
    override fun onNewIntent(intent: Intent?) {
        VdsAgent.onNewIntent(this, intent)
        super.onNewIntent(intent)
        // Stores the new intent so that later reads of intent see it instead of the one the
        // activity was created with.
        setIntent(intent)
        AccountInitializer.wxApi.handleIntent(intent, this)
    }

    override fun onPause() {
        super.onPause()
        log("$tag------onPause")
    }

    override fun onReq(req: BaseReq?) {
        // Drops any pending request so that only the latest one is handled, e.g. requests at 0 ms
        // and 150 ms give one dispatch at 350 ms.
        handler.removeMessages(1)
        handler.sendMessageDelayed(Message.obtain(handler, 1, req), 200L)

    }

    override fun onResp(resp: BaseResp?) {
        // Only cancel and denial set a message; other codes leave errorMessage empty, so no toast
        // appears.
        when (resp?.errCode) {
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                errorMessage = "操作取消"
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                errorMessage = "请求被拒绝"
            }
            else -> {
            }
        }

        if (resp?.type == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                val code = (resp as SendAuth.Resp).code
                listener?.weixinLoginStep2(code)
                codeCallback?.invoke(code)
            } else {
                // Any failed auth, including cancel or denial, reports "-1" to the callback, and
                // the listener is not called.
                codeCallback?.invoke("-1")
            }
        }

        errorMessage.takeIf { it.isNotEmpty() }?.also { message ->
            Toast.makeText(this, message, Toast.LENGTH_SHORT).apply {
                AppUiUtils.showSafely(this)
            }
        }

        // If gson is null, the JSON part is logged as "null".
        val respLog = "type--${resp?.type}--resp-json-${Http.gson?.toJson(resp)}"
        log(respLog)
        onPause()
        finish()
    }

}
