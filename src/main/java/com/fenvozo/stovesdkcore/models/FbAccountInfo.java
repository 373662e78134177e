package com.fenvozo.stovesdkcore.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Facebook account (user id and app id) carried from the social login to the join screens in
 * a Bundle and sent in fb_account_list.
 */
public class FbAccountInfo implements Parcelable {

    private String fbId;
    private String appId;

    public FbAccountInfo() {
    }

    private FbAccountInfo(Parcel in) {
        fbId = in.readString();
        appId = in.readString();
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fbId);
        dest.writeString(appId);
    }

    public static final Creator<FbAccountInfo> CREATOR = new Creator<FbAccountInfo>() {
        public FbAccountInfo createFromParcel(Parcel source) {
            return new FbAccountInfo(source);
        }

        public FbAccountInfo[] newArray(int size) {
            return new FbAccountInfo[size];
        }
    };
}
