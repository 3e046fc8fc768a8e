/*
 * A Parcelable pair of an ApplicationInfo and its loaded label. The label stays null until
 * loadLabel asks the PackageManager, and the parcel carries both fields, so a receiver can read
 * the label without its own lookup.
 */
package com.telvelia.agent.xinandao.aidl;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

/** An installed app and its label, as ShelterService hands it to a caller. */
public class ApplicationInfoWrapper implements Parcelable {
    private final ApplicationInfo info;
    private String label;

    public ApplicationInfoWrapper(ApplicationInfo info) {
        this.info = info;
    }

    private ApplicationInfoWrapper(Parcel in) {
        info = in.readParcelable(ApplicationInfo.class.getClassLoader());
        // The read order must match writeToParcel: info first, then label.
        label = in.readString();
    }

    /** Loads the app's label; returns itself, for use in a stream. */
    public ApplicationInfoWrapper loadLabel(PackageManager pm) {
        label = info.loadLabel(pm).toString();
        return this;
    }

    public boolean isSystem() {
        // A set FLAG_SYSTEM bit means the app is part of the system image.
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(info, flags);
        // A null label is written as null and read back as null.
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so there are no content flags.
        return 0;
    }

    public static final Creator<ApplicationInfoWrapper> CREATOR = new Creator<ApplicationInfoWrapper>() {
        @Override
        public ApplicationInfoWrapper createFromParcel(Parcel in) {
            return new ApplicationInfoWrapper(in);
        }

        @Override
        public ApplicationInfoWrapper[] newArray(int size) {
            return new ApplicationInfoWrapper[size];
        }
    };
}
