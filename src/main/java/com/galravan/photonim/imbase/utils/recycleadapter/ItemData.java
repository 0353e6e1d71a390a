package com.galravan.photonim.imbase.utils.recycleadapter;

/**
 * An item of the chat list (ChatData is the one kind); each row binder binds one.
 */
public interface ItemData {
}
