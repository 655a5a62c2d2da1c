package com.taobao.newxp.view.feed;

/** Show times of a feed, reported once. */
public class FeedStatistics {
	public String slotId;
	public long firstShowTime, refreshTime;
	private boolean sent;

	/**
	 * True until markSent; nothing here resets it.
	 */
	public boolean isReportable() {
		return !sent;
	}

	public void markSent() {
		sent = true;
	}
}
