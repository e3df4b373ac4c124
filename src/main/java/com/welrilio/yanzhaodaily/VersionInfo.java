/*
 * Holds a version string and its URL, both left null here.
 */
package com.welrilio.yanzhaodaily;

public class VersionInfo {
	String ver ;
	String url ;
}
