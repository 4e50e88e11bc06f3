/*
 * Keeps a process-wide static map from string ids to objects so that plugin calls share one
 * ServiceManager. Putting an existing id replaces the old entry, and an unknown id yields null.
 */
package com.zendetro.mobile.message.client;

import java.util.HashMap;
import java.util.Map;

public class ServiceLoader
{

	private static Map<String, Object>	serviceMap	= new HashMap<String, Object>();



	public static void putService(String id, Object service)
	{
		serviceMap.put(id, service);
	}



	public static Object getService(String id)
	{
		return serviceMap.get(id);
	}
}
