package com.zendetro.mobile.post;

/**
 * 数据包流向类型。
 * FROM_SERVER/TO_SERVER 用于服务器收发，FROM_MOBILE/TO_MOBILE 用于手机收发
 */
public enum DataDirection {

	/**
	 * 数据来自服务器
	 */
	FROM_SERVER,
	/**
	 * 数据发送到服务器
	 */
	TO_SERVER,
	/**
	 * 数据来自手机
	 */
	FROM_MOBILE,
	/**
	 * 数据发到手机
	 */
	TO_MOBILE
}
