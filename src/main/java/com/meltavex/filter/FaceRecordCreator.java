/*
 * Rebuilds FaceRecord objects from a Parcel by passing the parcel to FaceRecord's constructor, and
 * makes typed FaceRecord arrays, as Parcelable.Creator requires.
 */
package com.meltavex.filter;

import android.os.Parcel;
import android.os.Parcelable;

final class FaceRecordCreator implements Parcelable.Creator {
        @Override
        public final Object[] newArray(int length) {
            return new FaceRecord[length];
        }

        @Override
        public final Object createFromParcel(Parcel source) {
            return new FaceRecord(source);
        }
    }
