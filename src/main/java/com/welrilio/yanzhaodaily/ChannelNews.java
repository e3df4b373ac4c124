/*
 * Holds one news item of a channel, with title, date, summary, link and picture url.
 */
package com.welrilio.yanzhaodaily;

public class ChannelNews {
	/**
	 * Shared counter for the no-argument constructor: three such constructions from the start
	 * yield indexes 1, 2 and 3.
	 */
	public static int defaultIndex = 1;

	int id;
	int index;
	String title;
	String date;
	String url;
	String picurl;
	String summary;

	ChannelNews(int index, String title, String date, String summary) {
		this.index = index;
		this.title = title;
		this.date = date;
		this.summary = summary;
	}

	ChannelNews() {
		this.index = defaultIndex;
		defaultIndex++;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;

	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPicurl(String url) {
		this.picurl = url;
	}

	public void setSummary(String summary) {
		this.summary = summary;

	}
}
