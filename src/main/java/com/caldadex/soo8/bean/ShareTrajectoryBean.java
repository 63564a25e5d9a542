package com.caldadex.soo8.bean;

import java.util.List;

/**
 * The tracks shared on one day (JsonUtils.getShareTrajectoryList): the day, how many, and each
 * shared time span.
 */
public class ShareTrajectoryBean {

	/**
	 * Set on its own and not derived from items, so the two can disagree.
	 */
	private int count;
	private String startdate;
	/**
	 * Null until setItems is called.
	 */
	private List<ShareItem> items;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public List<ShareItem> getItems() {
		return items;
	}

	public void setItems(List<ShareItem> items) {
		this.items = items;
	}

	/**
	 * One shared time span: start, end and the share's id.
	 */
	public class ShareItem {

		private String startTime;
		private String endTime;
		private String id;

		/**
		 * ShareItem is an inner, non-static class, so creating one needs an enclosing bean, as in
		 * bean.new ShareItem(start, end, id).
		 */
		public ShareItem(String startTime, String endTime, String id) {
			this.startTime = startTime;
			this.endTime = endTime;
			this.id = id;
		}

		public String getStartTime() {
			return startTime;
		}

		public String getEndTime() {
			return endTime;
		}
	}
}
