/*
 * Data holder with a text, a remote text, one remote id and String remote ids.
 */
package com.galravan.photonim.imbase.model.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class GroupSysMsg40002 {

    public String text;
    public String remote_text;
    public String remote_id;
    public List<String> remote_ids;

}
