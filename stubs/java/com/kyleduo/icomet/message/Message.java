// Replacement for the kyleduo icomet client's pushed-message type, which no registry serves.
package com.kyleduo.icomet.message;

import java.io.Serializable;

public class Message {

	/** One pushed message; time holds a long, unread an int, both as text. */
	public static class Content implements Serializable {
		private static final long serialVersionUID = 1L;

		public String from;
		public String id;
		public String text;
		public String time;
		public String type;
		public String unread;
		public String protocol;
		public String nick;
	}
}
