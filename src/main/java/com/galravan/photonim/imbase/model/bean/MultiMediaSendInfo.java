/*
 * Parcelable holder for one media item's duration, guid, size, local path, upload id, MIME type,
 * upload progress, message type and remote flag, so Android can pass it in a Bundle or Intent.
 * writeToParcel and the Parcel constructor must handle the fields in the same order and types.
 * CREATOR exposes that constructor to the framework.
 */
package com.galravan.photonim.imbase.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * @描述 ：用户上传多媒体文件时，传给组件的定义
 *************************/
@Keep
public class MultiMediaSendInfo implements Parcelable{

    public double duration;
    public String guid;
    public int height;
    public int width;
    public String localPath;
    public String uploadId;
    public String mimeType;
    public float  uploadProgress;
    public int msgType;

    /**
     * Being a boxed Boolean, null is a third state apart from false, and the parcel code keeps all
     * three.
     */
    public Boolean isRemote = false;

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here matches a read in the constructor at the same position. A field added to
        // only one side shifts every later value.
        dest.writeDouble(duration);
        dest.writeString(guid);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeString(localPath);
        dest.writeString(uploadId);
        dest.writeString(mimeType);
        dest.writeFloat(uploadProgress);
        dest.writeInt(msgType);
        // 0 = null, 1 = true, 2 = false
        dest.writeByte((byte) (isRemote == null ? 0 : isRemote ? 1 : 2));
    }

    public MultiMediaSendInfo() {
    }

    public MultiMediaSendInfo(Parcel in) {
        this.duration = in.readDouble();
        this.guid = in.readString();
        this.height = in.readInt();
        this.width = in.readInt();
        this.localPath = in.readString();
        this.uploadId = in.readString();
        this.mimeType = in.readString();
        this.uploadProgress = in.readFloat();
        this.msgType = in.readInt();
        // Tracing the three cases: 0 gives null, 1 gives true, and 2 fails the == 1 test to give
        // false.
        byte tmpIsRemote = in.readByte();
        this.isRemote = tmpIsRemote == 0 ? null : tmpIsRemote == 1;
    }

    public static final Creator<MultiMediaSendInfo> CREATOR = new Creator<MultiMediaSendInfo>() {
        @Override
        public MultiMediaSendInfo createFromParcel(Parcel source) {
            return new MultiMediaSendInfo(source);
        }

        @Override
        public MultiMediaSendInfo[] newArray(int size) {
            return new MultiMediaSendInfo[size];
        }
    };
}
