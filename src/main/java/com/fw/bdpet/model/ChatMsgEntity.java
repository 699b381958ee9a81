package com.fw.bdpet.model;

/**
 * One item of the voice chat: a voice message, a picture or a text.
 */
public class ChatMsgEntity {
	private String id;
	/**
	 * URL of the voice file or picture.
	 */
	private String path;
	/**
	 * When it was sent.
	 */
	private String date;
	/**
	 * A voice message's length, e.g. 5".
	 */
	private String time;
	/**
	 * "1" voice, "2" picture, "3" text.
	 */
	private String type;
	private boolean fromMe;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isFromMe() {
		return fromMe;
	}

	public void setFromMe(boolean fromMe) {
		this.fromMe = fromMe;
	}
}
