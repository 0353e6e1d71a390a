/*
 * A mutable message record that the chat screen and the presenter share. Its fields are public and
 * can be read either directly or through the accessors. Builder fills a single instance, and
 * build() returns that same object, not a copy. ChatPresenter.buildMessage sets the routing and
 * status fields, and the view fills the display fields such as icon, fromName and listPostion.
 */
package com.galravan.photonim.imbase.chat.bean;

import com.galravan.photonim.imbase.utils.recycleadapter.ItemData;

import java.util.List;

/**
 * One message of a chat as the chat screen shows it. msgType 1 is a custom message whose kind is
 * customArg1 (10001 text, 10002 picture, 10003 video, 10004 gif, 2000x shares, 3000x cards, 4000x
 * group notices, 50001 a message taken back by the group owner) and whose payload is customData;
 * 2 text, 3 picture and 4 voice are plain messages. chatType 1 is one to one, 2 a group. msgStatus:
 * 1 recalled, 2 sending, 3 failed, 4 sent, 5 read. itemType is the row: 4 received, 5 sent, 6 a
 * system line.
 */
public class ChatData implements ItemData {
    /**
     * For the user's own new messages, this is a random UUID set by ChatPresenter.buildMessage.
     */
    public String msgId;
    public int chatType;
    /**
     * The other user's uid in a one to one chat, or the group id in a group chat.
     */
    public String chatWith;
    public String from;
    /**
     * For a message built by the presenter, this equals chatWith.
     */
    public String to;
    /**
     * Milliseconds since the epoch for messages built by the presenter.
     */
    public long time;
    public int msgType;
    /**
     * Meaningful only when msgType is 1.
     */
    public int customArg1;
    public byte[] customData;
    /**
     * Builder.msgBody sets this together with customData, 0 for a null body. setCustomData does
     * not change it, so both setters must be called together.
     */
    public int customDataSize;
    public int msgStatus;
    /**
     * The presenter sets 1 for the user's own messages.
     */
    public int direction;
    public int itemType;
    public int atType;
    public List<String> msgAtList;
    public String icon;
    public String fromName;
    public String notic;
    /**
     * The text the row shows, set by Builder.content.
     */
    public String contentShow;
    public String timeContent;
    public String localFile;
    public String fileUrl;
    public String fileName;
    public long mediaTime;
    public String uploadId;
    /**
     * The message's current row in the list. ChatPresenter.onDelete removes the row at this index.
     */
    public int listPostion;

    public String getMsgId() {
        return msgId;
    }

    public int getChatType() {
        return chatType;
    }

    public String getChatWith() {
        return chatWith;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getTime() {
        return time;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getCustomArg1() {
        return customArg1;
    }

    public byte[] getCustomData() {
        return customData;
    }

    public void setCustomData(byte[] customData) {
        this.customData = customData;
    }

    public int getCustomDataSize() {
        return customDataSize;
    }

    public void setCustomDataSize(int customDataSize) {
        this.customDataSize = customDataSize;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getNotic() {
        return notic;
    }

    public String getContentShow() {
        return contentShow;
    }

    public String getTimeContent() {
        return timeContent;
    }

    public String getLocalFile() {
        return localFile;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public long getMediaTime() {
        return mediaTime;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setListPostion(int listPostion) {
        this.listPostion = listPostion;
    }

    /**
     * Builds a message to send; msgType is the custom kind (customArg1) and msgBody its payload.
     */
    public static class Builder {
        /**
         * Every setter writes into this one object.
         */
        private final ChatData data = new ChatData();

        public Builder content(String content) {
            data.contentShow = content;
            return this;
        }

        public Builder icon(String icon) {
            data.icon = icon;
            return this;
        }

        public Builder chatType(int chatType) {
            data.chatType = chatType;
            return this;
        }

        /**
         * Every kind set through the builder is custom: msgType becomes 1 and the argument becomes
         * customArg1.
         */
        public Builder msgType(int customType) {
            data.msgType = 1;
            data.customArg1 = customType;
            return this;
        }

        /**
         * Example: a 12-byte body gives customDataSize 12.
         */
        public Builder msgBody(byte[] body) {
            data.customData = body;
            data.customDataSize = body == null ? 0 : body.length;
            return this;
        }

        public Builder chatWith(String chatWith) {
            data.chatWith = chatWith;
            return this;
        }

        public Builder direction(int direction) {
            data.direction = direction;
            return this;
        }

        public Builder from(String from) {
            data.from = from;
            return this;
        }

        public Builder to(String to) {
            data.to = to;
            return this;
        }

        public Builder msgId(String msgId) {
            data.msgId = msgId;
            return this;
        }

        public Builder time(long time) {
            data.time = time;
            return this;
        }

        public Builder itemType(int itemType) {
            data.itemType = itemType;
            return this;
        }

        public Builder msgStatus(int msgStatus) {
            data.msgStatus = msgStatus;
            return this;
        }

        /**
         * Returns the same instance on each call, so any setter called afterwards changes messages
         * already built.
         */
        public ChatData build() {
            return data;
        }
    }
}
