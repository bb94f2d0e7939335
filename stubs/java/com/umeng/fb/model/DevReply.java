// Replacement for Umeng feedback's developer-reply type; no developer side can be reached here.
package com.umeng.fb.model;

import java.util.Date;

public class DevReply extends Reply {

	DevReply(String content, Date datetime) {
		super(content, datetime, STATUS.RECEIVED);
	}
}
