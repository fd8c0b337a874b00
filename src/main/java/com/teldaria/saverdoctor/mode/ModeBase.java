package com.teldaria.saverdoctor.mode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A power mode as listed: id (1 performance, 2 power saving, 3 app sleep, 4 your mode), name,
 * description and icon resource (-1 for none).
 */
public class ModeBase implements Parcelable {
	private final int id;
	private final String name;
	private final String description;
	private final int icon;

	public ModeBase(int id, String name, String description, int icon) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.icon = icon;
	}

	public int getModeId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeInt(icon);
	}

	public static final Parcelable.Creator<ModeBase> CREATOR = new Parcelable.Creator<ModeBase>() {
		@Override
		public ModeBase createFromParcel(Parcel in) {
			return new ModeBase(in.readInt(), in.readString(), in.readString(), in.readInt());
		}

		@Override
		public ModeBase[] newArray(int size) {
			return new ModeBase[size];
		}
	};
}
