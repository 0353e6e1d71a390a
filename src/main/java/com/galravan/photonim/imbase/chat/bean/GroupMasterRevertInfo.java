/*
 * Data holder with a group id, a text and a message id.
 */
package com.galravan.photonim.imbase.chat.bean;

import androidx.annotation.Keep;

@Keep
public class GroupMasterRevertInfo {
    public String group_id;
    public String text;
    public String msg_id;
}
