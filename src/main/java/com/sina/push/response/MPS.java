/*
 * Carries the displayable payload of a push message. It holds title and content format strings
 * with their argument lists; text fields for description, data, tts, badge, sound, icon, launch
 * image, display and action button; an integer vibrate value; and a message type. writeToParcel
 * writes the type, the strings, vibrate and then the two argument lists, and MpsCreator reads them
 * back in exactly that order. A field added to one must be added to the other at the same
 * position. The argument lists start empty and are returned live by their getters.
 */
package com.sina.push.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.sina.push.utils.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * MPS 消息负载类
 */
public class MPS implements Parcelable {
	public static final String TITLEFORMAT_TYPE_NORMAL = "normal";
	private String titleFormat;
	private String contentFormat;
	/**
	 * Never null. getTitleArgs returns this list itself, and MpsCreator fills it in place through
	 * that getter.
	 */
	private List<String> titleArgs = new ArrayList<String>();
	/**
	 * Same rule as titleArgs: MpsCreator fills it in place through getContentArgs.
	 */
	private List<String> contentArgs = new ArrayList<String>();
	private String desc;
	private String data;
	private String tts;
	private String badge;
	private String sound;
	private String icon;
	private String launchImage;
	/**
	 * An int rather than a string, so it is written and read with writeInt and readInt in the
	 * middle of the string fields.
	 */
	private int vibrate;
	private String display;
	private String actButton;
	/**
	 * setType stores any int as given; the TYPE_ constants below are the values listed for it.
	 */
	private int type;
	/*
	 * MPS 消息类型类型。
	 */
	public static final int TYPE_NORMAL = 0;// 普通消息
	public static final int TYPE_HTML = 1;// html页

	/**
	 * In the codes from here on, the tens digit groups the media kind (2x image, 3x audio, 4x
	 * video, 5x file), and the units digit gives the source.
	 */
	public static final int TYPE_TEXT_FORMAT = 10;// 文字格式化
	public static final int TYPE_IMAGE_URL = 21;// url图片
	public static final int TYPE_IMAGE_BIN = 22;// 二进制图片
	public static final int TYPE_AUDIO_URL = 31;// url声音
	public static final int TYPE_AUDIO_BIN = 32;// 二进制声音
	public static final int TYPE_AUDIO_TTS = 33;// tts
	public static final int TYPE_VIDEO_URL = 41;// url视频
	public static final int TYPE_VIDEO_BIN = 42;// 二进制视频
	public static final int TYPE_FILE_URL = 51;// url文件
	public static final int TYPE_FILE_BIN = 52;// 二进制文件

	public String getTitleFormat() {
		return titleFormat;
	}

	public String getContentFormat() {
		return contentFormat;
	}

	public List<String> getTitleArgs() {
		return titleArgs;
	}

	public List<String> getContentArgs() {
		return contentArgs;
	}

	public String getDesc() {
		return desc;
	}

	public String getData() {
		return data;
	}

	public String getBadge() {
		return badge;
	}

	public String getSound() {
		return sound;
	}

	public String getIcon() {
		return icon;
	}

	public String getLaunchImage() {
		return launchImage;
	}

	public String getTts() {
		return tts;
	}

	public int getVibrate() {
		return vibrate;
	}

	public String getDisplay() {
		return display;
	}

	public String getActButton() {
		return actButton;
	}

	public void setTitleFormat(String titleFormat) {
		this.titleFormat = titleFormat;
	}

	public void setContentFormat(String contentFormat) {
		this.contentFormat = contentFormat;
	}

	public void addTitleArg(String titleArg) {
		this.titleArgs.add(titleArg);
	}

	/**
	 * Appends to the existing title arguments rather than replacing them.
	 */
	public void addAllTitleArgs(List<String> args) {
		this.titleArgs.addAll(args);
	}

	public void addAllContentArgs(List<String> args) {
		this.contentArgs.addAll(args);
	}

	public void addContentArg(String contentArg) {
		this.contentArgs.add(contentArg);
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setLaunchImage(String launchImage) {
		this.launchImage = launchImage;
	}

	public void setTts(String tts) {
		this.tts = tts;
	}

	public void setVibrate(int vibrate) {
		this.vibrate = vibrate;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public void setActButton(String actButton) {
		this.actButton = actButton;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public MPS() {
		super();
	}

	@Override
	public String toString() {
		// Each argument list is printed right after its format string through listToString, so a
		// log line shows the title format beside its arguments.
		return "MPS:[type=" + type + ",title=" + titleFormat + ","
				+ DeviceInfoUtil.listToString(titleArgs) + ",content=" + contentFormat
				+ "," + DeviceInfoUtil.listToString(contentArgs) + ",desc=" + desc
				+ ",data=" + data + ",tts=" + tts + ",badge=" + badge
				+ ",sound=" + sound + ",icon=" + icon + ",vibrate=" + vibrate
				+ ",lounchImage=" + launchImage + ",display=" + display
				+ ",actButton=" + actButton + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Content format is written before title format, the reverse of the field order; readMps
		// reads them in this same reversed order.
		dest.writeInt(type);
		dest.writeString(contentFormat);
		dest.writeString(titleFormat);
		dest.writeString(desc);
		dest.writeString(data);
		dest.writeString(tts);
		dest.writeString(badge);
		dest.writeString(sound);
		dest.writeString(icon);
		// The reader must call readInt at exactly this position, between icon and launchImage.
		dest.writeInt(vibrate);
		dest.writeString(launchImage);
		dest.writeString(display);
		dest.writeString(actButton);
		// Content arguments come before title arguments, matching the last two reads in readMps.
		dest.writeStringList(contentArgs);
		dest.writeStringList(titleArgs);
	}

	/**
	 * Android locates the reader through this public static CREATOR field.
	 */
	public static final Parcelable.Creator<MPS> CREATOR = new MpsCreator();

}
