/*
 * Lets the weibo plugin reach the activity's handler for Sina Weibo work.
 */
package com.zendetro.mobile.weibo;

public interface SinaWeiActivity {
	SinaWeiboAuthHandler getSinaWeiboHandler();
}
