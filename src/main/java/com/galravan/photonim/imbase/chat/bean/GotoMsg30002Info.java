package com.galravan.photonim.imbase.chat.bean;

import androidx.annotation.Keep;

/**
 * The payload of an assistant card (custom type 30002); the same fields as GotoMsgInfo.
 */
@Keep
public class GotoMsg30002Info extends GotoMsgInfo {
}
