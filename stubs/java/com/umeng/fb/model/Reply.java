// Replacement for Umeng feedback's reply type; the feedback service can't be had, so replies stay on the device.
package com.umeng.fb.model;

import java.util.Date;

public class Reply {

	/** SENT: a user reply handed over by sync; RECEIVED: a reply from the developers. */
	public enum STATUS {
		NOT_SENT, SENT, RECEIVED
	}

	final String content;
	final Date datetime;
	STATUS status;

	Reply(String content, Date datetime, STATUS status) {
		this.content = content;
		this.datetime = datetime;
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public Date getDatetime() {
		return datetime;
	}

	public STATUS getStatus() {
		return status;
	}
}
