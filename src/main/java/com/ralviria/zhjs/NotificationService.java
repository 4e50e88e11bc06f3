/*
 * Subclass that adds no members to the message client's NotificationService.
 */
package com.ralviria.zhjs;

public class NotificationService extends com.zendetro.mobile.message.client.NotificationService {

}
