// Stand-in for the JPush Android SDK (not served): a pushed message.
package cn.jpush.android.data;

import java.io.Serializable;

public class PushMessage implements Serializable {
	public String messageId, appPackage, title, messageContent, extras, contentType, richContentPath;
	public int notificationId;

	public boolean isRichPush() {
		return richContentPath != null;
	}
}
