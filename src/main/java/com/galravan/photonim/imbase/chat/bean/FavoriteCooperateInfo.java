/*
 * Data holder pairing a ChatData and its position with an array of Creator entries.
 */
package com.galravan.photonim.imbase.chat.bean;

import androidx.annotation.Keep;

import com.zenmerex.router.collection.Creator;

/**
 * @描述 ：收藏合作信息
 ***************************/
@Keep
public class FavoriteCooperateInfo {

    public ChatData mChatData;
    public int position;
    public Creator[] lists;

}
