/*
 * Mutable record for one channel: icon, title, feed url, booking flag, unread count and latest
 * headline and digest. Constructors fill different subsets, and update() later overwrites the feed
 * data; fields are package-visible for direct reads.
 */
package com.welrilio.yanzhaodaily;

public class Channel
{
	/**
	 * Placeholder digest set by the two longer constructors until update() or setDigest supplies
	 * the real text.
	 */
	static final String DOWNLOADING = "正在下载";
	int				id;			// id 值
	int				total;		// 索引数
	String			date;		// 时间
	public int		icon;		// 图标
	public String	title;		// 名称
	String			url;		// url
	/**
	 * 1 when booked, 0 otherwise; set by book() and cancel(), and reset to 0 by update().
	 */
	int				book;		// 标记是否已预订
	int				unread;
	String			headline;	// 头条
	String			headlineUrl;
	String			digest;		// 头条提要

	public Channel(int icon, String title, String url, int book, String headline, int unread, String date, int id)
	{
		this.icon = icon;
		this.title = title;
		this.url = url;
		this.book = book;
		this.headline = headline;
		this.unread = unread;
		this.date = date;
		this.id = id;
		this.digest = DOWNLOADING;
	}
	public Channel(int icon, String title, String url, int book, String headline, int unread, String date)
	{
		this.icon = icon;
		this.title = title;
		this.url = url;
		this.book = book;
		this.headline = headline;
		this.unread = unread;
		this.date = date;
		this.digest = DOWNLOADING;
	}
	public Channel()
	{}
	/**
	 * Overwrites the feed fields and clears the booking flag, leaving icon, title, unread and
	 * headlineUrl as they were.
	 */
	public void update(String url, int id, int totalIndex, String latestDate, String headline, String digest)
	{
		this.url = url;
		this.id = id;
		this.total = totalIndex;
		this.book = 0;
		this.date = latestDate;
		this.headline = headline;
		this.digest = digest;		
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public void setTotal(int total)
	{
		this.total = total;
	}
	public void setUrl(String url)
	{
		this.url = url;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public void setHeadline(String headline)
	{
		this.headline = headline;
	}
	public void setDate(String date)
	{
		this.date = date;
	}
	public void setDigest(String digest)
	{
		this.digest = digest;
	}
	public void setHURL(String headlineUrl)
	{
		this.headlineUrl = headlineUrl;
	}
	/**
	 * Sets unread to 0 but leaves date, id and digest unset, so digest stays null rather than the
	 * placeholder.
	 */
	public Channel(int icon, String title, String url, int book, String headline)
	{
		this.icon = icon;
		this.title = title;
		this.url = url;
		this.book = book;
		this.headline = headline;
		this.unread = 0;
	}
	public void book()
	{
		this.book = 1;
	}
	public void cancel()
	{
		this.book = 0;
	}
}
