/*
 * Holds one row of the group_if table, with each public field mapped to a column of the same name.
 * Room reads and writes the fields directly, while the getters and setters give callers the same
 * values. group_id is the non-null primary key. The boxed muted can be null, unlike the primitive
 * fields, which default to 0 or false when a row is built without them.
 */
package com.galravan.photonim.imbase.utils.dbhelper.group;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Keep
@Entity(tableName = "group_if")
public class GroupInfoL {

    /**
     * Must be set before insertion, since the column is NOT NULL and is the key; inserting an
     * existing id hits the primary-key constraint unless the DAO's conflict strategy says
     * otherwise.
     */
    @PrimaryKey
    @NonNull
    public String group_id;

    public String avatar_url;
    public int group_type;
    public int member_num;
    /**
     * Boxed so a missing value is stored as SQL NULL, where the primitive fields would store 0 or
     * false.
     */
    public Boolean muted;
    public int status;
    public String title;
    public boolean isExit;

    /**
     * Getter and setter for isExit, which a true value stores as 1 and false as 0 in the NOT NULL
     * column.
     */
    public boolean isExit() {
        return isExit;
    }

    public void setExit(boolean exit) {
        isExit = exit;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    @NonNull
    public String getGroup_id() {
        return group_id;
    }

    public int getGroup_type() {
        return group_type;
    }

    public int getMember_num() {
        return member_num;
    }

    public Boolean getMuted() {
        return muted;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setGroup_id(@NonNull String group_id) {
        this.group_id = group_id;
    }

    public void setGroup_type(int group_type) {
        this.group_type = group_type;
    }

    public void setMember_num(int member_num) {
        this.member_num = member_num;
    }

    public void setMuted(Boolean muted) {
        this.muted = muted;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
