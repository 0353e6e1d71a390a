/*
 * Holds one row of the profile table keyed by the non-null userId, with nullable icon and name
 * text. mute is a primitive int stored NOT NULL; rows migrated from version 2 start at 0.
 */
package com.galravan.photonim.imbase.utils.dbhelper.profile;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Keep
@Entity(tableName = "profile")
public class Profile {
    @NonNull
    @PrimaryKey
    public String userId;
    public String icon;
    public String name;
    /**
     * A plain int with no range check; whatever value the caller sets is stored as is.
     */
    public int mute;

    public String getIcon() {
        return icon;
    }

    public int getMute() {
        return mute;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
