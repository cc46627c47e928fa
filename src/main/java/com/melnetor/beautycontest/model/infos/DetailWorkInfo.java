/*
 * Holds one leaderboard entry in immutable fields and crosses intents as a Parcelable.
 * writeToParcel writes the five fields in a fixed order, and CREATOR reads them back in that same
 * order through the constructor.
 */
package com.melnetor.beautycontest.model.infos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A work on the leaderboard: its server-relative image path, likes, the percentage of works it beats, post time
 * and the author's Instagram link (empty when none).
 */
public class DetailWorkInfo implements Parcelable {
    private final String imgUrl;
    private final int likesCount;
    /**
     * Filled from the JSON field defeat in LeaderboardActivity.
     */
    private final int defeatCount;
    private final String createTime;
    /**
     * Filled from the JSON field instagramUrl in LeaderboardActivity, and an empty string when
     * that field is absent.
     */
    private final String instagramId;

    public DetailWorkInfo(String imgUrl, int likesCount, int defeatCount, String createTime, String instagramId) {
        this.imgUrl = imgUrl;
        this.likesCount = likesCount;
        this.defeatCount = defeatCount;
        this.createTime = createTime;
        this.instagramId = instagramId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getDefeatCount() {
        return defeatCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getInstagramId() {
        return instagramId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Strings and ints go in this order; createFromParcel must read the same sequence, or
        // values land in the wrong fields.
        out.writeString(imgUrl);
        out.writeInt(likesCount);
        out.writeInt(defeatCount);
        out.writeString(createTime);
        out.writeString(instagramId);
    }

    public static final Creator<DetailWorkInfo> CREATOR = new Creator<DetailWorkInfo>() {
        @Override
        public DetailWorkInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the write order
            // exactly.
            return new DetailWorkInfo(in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString());
        }

        @Override
        public DetailWorkInfo[] newArray(int size) {
            return new DetailWorkInfo[size];
        }
    };
}
