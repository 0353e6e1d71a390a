/*
 * Data holder with a position, an attitude, related ChatData, and ec and em preset to -1 and null.
 */
package com.galravan.photonim.imbase.model.bean;

import androidx.annotation.Keep;

import com.galravan.photonim.imbase.chat.bean.ChatData;

@Keep
public class FavoriteInviteRes {
    public int ec = -1;
    public String em = null;
    public int position;
    public int attitude;
    public ChatData chatData;
}
