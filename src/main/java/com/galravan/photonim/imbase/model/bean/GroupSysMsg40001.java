/*
 * Data holder with a text, a remote text and Long remote ids.
 */
package com.galravan.photonim.imbase.model.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class GroupSysMsg40001 {

    public String text;
    public String remote_text;
    public List<Long> remote_ids;

}
