/*
 * Stand-in for the ad library's callback interface (the library is not served by any package
 * registry): only the members the app implements.
 */
package com.qcervol.mypubli.jdk;

public interface PubliInterface {

	/** The ad library's events, e.g. "INIT_PUBLICITAT" or "INTERTITIAL_COMPLITED". */
	public void onHandle(AppParams sender, String action, String value);

	public boolean needUpgrade();

	public boolean upgradeAvailable();

	public boolean newPackage(String packageName);

	public boolean promoteApp(String packageName);
}
