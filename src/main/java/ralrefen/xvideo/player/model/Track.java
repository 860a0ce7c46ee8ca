/*
 * Holds one video's eight text fields and passes them between screens as a Parcelable. The same
 * object represents a MediaStore row or a favorite or last viewed row, depending on which
 * initTrack built it. writeToParcel and the Parcel constructor handle the fields in one fixed
 * order, and CREATOR is how the platform rebuilds a Track from an intent extra.
 */
package ralrefen.xvideo.player.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video, as a MediaStore row or a favorite / last viewed row; travels in "EXTRA_TRACK".
 */
public class Track implements Parcelable {

	/**
	 * Any field may be null. writeString and readString carry nulls through a parcel.
	 */
	private String id, title, path, type, duration, publisgedAt, channelId, channelTitle;

	public Track() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Reordering either side alone would put
	 * values into the wrong fields.
	 */
	private Track(Parcel in) {
		id = in.readString();
		title = in.readString();
		path = in.readString();
		type = in.readString();
		duration = in.readString();
		publisgedAt = in.readString();
		channelId = in.readString();
		channelTitle = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(path);
		dest.writeString(type);
		dest.writeString(duration);
		dest.writeString(publisgedAt);
		dest.writeString(channelId);
		dest.writeString(channelTitle);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * getParcelableExtra needs this public static CREATOR to rebuild the Track.
	 */
	public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
		@Override
		public Track createFromParcel(Parcel in) {
			return new Track(in);
		}

		@Override
		public Track[] newArray(int size) {
			return new Track[size];
		}
	};

	/**
	 * Returns the title, the same value as getTitle.
	 */
	public String getName() {
		return title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPublisgedAt() {
		return publisgedAt;
	}

	public void setPublisgedAt(String publisgedAt) {
		this.publisgedAt = publisgedAt;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelTitle() {
		return channelTitle;
	}

	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}
}
