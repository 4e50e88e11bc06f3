// Stand-in for the PhoneGap API, which no registry serves: the old name of Cordova 2's Plugin.
package com.phonegap.api;

public abstract class Plugin extends org.apache.cordova.api.Plugin {
}
