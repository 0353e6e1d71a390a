/*
 * Data holder tying a Favorite board to a status, title, invite status and optional highlight
 * range. The nested HighlightBean holds a collection id with start and end values. Fields are
 * public with getters and setters, and @Keep on both classes protects them from shrinking.
 */
package com.galravan.photonim.imbase.chat.bean;

import androidx.annotation.Keep;

import com.zenmerex.router.collection.Favorite;

@Keep
public class FavoriteMsgInfo {

    public Favorite board;
    public int status;
    public String title;
    public HighlightBean highlight;
    /**
     * An object made through the default constructor starts with "2" rather than null, and
     * getInviteStatus returns that until something replaces it.
     */
    public String inviteStatus = "2";

    public String getInviteStatus() {
        return inviteStatus;
    }

    public void setInviteStatus(String inviteStatus) {
        this.inviteStatus = inviteStatus;
    }

    public Favorite getBoard() {
        return board;
    }

    public int getStatus() {
        return status;
    }

    public void setBoard(Favorite board) {
        this.board = board;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Being static, it can be created without an enclosing FavoriteMsgInfo.
     */
    @Keep
    public static class HighlightBean{
        public String collection_id;
        /**
         * No check ties start to end here, so callers must keep the range consistent.
         */
        public int start;
        public int end;

        public String getCollection_id() {
            return collection_id;
        }

        public int getEnd() {
            return end;
        }

        public int getStart() {
            return start;
        }

        public void setCollection_id(String collection_id) {
            this.collection_id = collection_id;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public void setStart(int start) {
            this.start = start;
        }
    }

    public HighlightBean getHighlight() {
        return highlight;
    }

    public void setHighlight(HighlightBean highlight) {
        this.highlight = highlight;
    }
}
