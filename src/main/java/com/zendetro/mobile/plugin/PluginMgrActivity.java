/*
 * Lets the host activity hand PluginMgr the DownloadHandler it reports to.
 */
package com.zendetro.mobile.plugin;

/**
 * 插件管理版的Activity
 * 
 */
public interface PluginMgrActivity {

	 DownloadHandler getDownloadHandler();
}
