/*
 * One notice entry (sequence, order, sub-sequence and URL) that can be passed in an Android Parcel
 * and sorted by its order number. writeToParcel and readFromParcel must move the fields in the
 * same order, and that order is not the field declaration order. CREATOR rebuilds instances
 * through the Parcel constructor, which delegates to readFromParcel.
 */
package com.fenvozo.stovesdkcore.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class NoticeListInfo implements Parcelable, Comparable<NoticeListInfo> {
    private String notice_seq;
    private int notice_ord;
    private String notice_seq_sub;
    private String notice_url;

    public NoticeListInfo(String notice_seq, int notice_ord, String notice_seq_sub,
            String notice_url) {
        this.notice_seq = notice_seq;
        this.notice_ord = notice_ord;
        this.notice_seq_sub = notice_seq_sub;
        this.notice_url = notice_url;
    }

    /**
     * Used by CREATOR; reads the fields in the order that writeToParcel wrote them.
     */
    public NoticeListInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Leaves strings null and notice_ord 0.
     */
    public NoticeListInfo() {
    }

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public String getNotice_seq() {
        return notice_seq;
    }

    public void setNotice_seq(String notice_seq) {
        this.notice_seq = notice_seq;
    }

    public int getNotice_ord() {
        return notice_ord;
    }

    public void setNotice_ord(int notice_ord) {
        this.notice_ord = notice_ord;
    }

    public String getNotice_seq_sub() {
        return notice_seq_sub;
    }

    public void setNotice_seq_sub(String notice_seq_sub) {
        this.notice_seq_sub = notice_seq_sub;
    }

    public String getNotice_url() {
        return notice_url;
    }

    public void setNotice_url(String notice_url) {
        this.notice_url = notice_url;
    }

    /**
     * Writes notice_seq, notice_seq_sub, notice_ord, then notice_url. Reordering these lines
     * without changing readFromParcel the same way would load the values into the wrong fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(notice_seq);
        dest.writeString(notice_seq_sub);
        dest.writeInt(notice_ord);
        dest.writeString(notice_url);
    }

    private void readFromParcel(Parcel in) {
        this.notice_seq = in.readString();
        this.notice_seq_sub = in.readString();
        this.notice_ord = in.readInt();
        this.notice_url = in.readString();
    }

    public static final Creator CREATOR = new Creator() {
        public NoticeListInfo createFromParcel(Parcel source) {
            return new NoticeListInfo(source);
        }

        public NoticeListInfo[] newArray(int size) {
            return new NoticeListInfo[size];
        }
    };

    /**
     * Sorts ascending by notice_ord, using the difference as the result: 3 against 5 gives -2, so
     * order 3 comes first, and equal orders give 0. Only notice_ord is compared, so entries with
     * the same order compare equal whatever their other fields.
     */
    public int compareTo(@NonNull NoticeListInfo noticeListInfo) {
        int compareNum = noticeListInfo.getNotice_ord();
        return this.notice_ord - compareNum;
    }
}
