/*
 * Called from NotificationService's packet listener with each pushed message's fields, before that
 * message's notification is posted.
 */
package com.zendetro.mobile.message.client;

/**
 * What the app does with a pushed message; the class is named by raw/local messageHandler.
 */
public interface MessageHandler
{
	void handleMessage(String sender, String title, String content, String reciever, String uri, String filename);
}
