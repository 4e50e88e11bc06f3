/*
 * The application-wide object. resourceMap starts as null until something assigns it, so anything
 * that reads it must handle null.
 */
package com.zendetro.jszx;

import android.app.Application;

import java.util.HashMap;

/**
 * The application object; resourceMap holds the resource ids the main activity prepares for
 * classes that find them by name.
 */
public class GlobalApplication extends Application {
	public HashMap<String, Integer> resourceMap;
}
