// Stand-in for the thundersoft selfportrait library's FaceInfo: the face points the makeup engine paints by.
package com.thundersoft.hz.selfportrait.detect;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceInfo implements Parcelable {
    /** Left eye x, y; right eye x, y; mouth x, y; in the photo's pixels. */
    public final float[] points;

    public FaceInfo(float[] points) {
        this.points = points;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(points);
    }

    public static final Creator<FaceInfo> CREATOR = new Creator<FaceInfo>() {
        @Override
        public FaceInfo createFromParcel(Parcel source) {
            return new FaceInfo(source.createFloatArray());
        }

        @Override
        public FaceInfo[] newArray(int size) {
            return new FaceInfo[size];
        }
    };
}
