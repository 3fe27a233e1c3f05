/*
 * Holds one frame's face-tracking result in final fields and carries it across a Parcel.
 */
package com.meltavex.filter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The face tracking result of one recorded frame. Arrays may be null when no face was held.
 */
public final class FaceRecord implements Parcelable {
	public static final Parcelable.Creator CREATOR = new FaceRecordCreator();

	public final int recordId;
	public final int frame;
	public final int faceCount;
	public final int[] landmarks;
	public final int[] rects;
	public final float pose;
	public final int phoneDirection;

	public FaceRecord(int recordId, int frame, int faceCount, int[] landmarks, int[] rects, float pose,
			int phoneDirection) {
		this.recordId = recordId;
		this.frame = frame;
		this.faceCount = faceCount;
		this.landmarks = landmarks;
		this.rects = rects;
		this.pose = pose;
		this.phoneDirection = phoneDirection;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so the two methods must
	 * change together. An array written as null comes back as null.
	 */
	FaceRecord(Parcel in) {
		this(in.readInt(), in.readInt(), in.readInt(), in.createIntArray(), in.createIntArray(),
				in.readFloat(), in.readInt());
	}

	@Override
	public int describeContents() {
		// A return value of 0 means the parcel contains no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(recordId);
		out.writeInt(frame);
		out.writeInt(faceCount);
		out.writeIntArray(landmarks);
		out.writeIntArray(rects);
		out.writeFloat(pose);
		out.writeInt(phoneDirection);
	}
}
