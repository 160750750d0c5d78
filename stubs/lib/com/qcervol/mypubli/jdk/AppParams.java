/*
 * Plain stand-in for the ad library (not served by any package registry): it keeps the settings the
 * app gives it and shows no ads. init() reports "INIT_PUBLICITAT" and exit() reports
 * "INTERTITIAL_COMPLITED" back through PubliInterface.onHandle, as the library does once its exit
 * interstitial is done.
 */
package com.qcervol.mypubli.jdk;

import android.util.Log;
import android.view.ViewGroup;

public class AppParams {

	private final PubliInterface listener;
	private final String packageName;
	private int banner, interstitial, popup, position;
	private String language, developer, selfPromotion;
	private ViewGroup surfaceTop, surfaceBottom;

	public AppParams(PubliInterface listener, String packageName) {
		this.listener = listener;
		this.packageName = packageName;
	}

	public void setDefaultBanner(int network, String id) {
		banner = network;
	}

	public void setDefaultInterstitial(int network, String id) {
		interstitial = network;
	}

	public void setDefaultPopup(int network, String id, int count, int time) {
		popup = network;
	}

	public void setDefaultPosition(int position) {
		this.position = position;
	}

	public void setSurface(ViewGroup top, ViewGroup bottom) {
		surfaceTop = top;
		surfaceBottom = bottom;
	}

	public void setAppLanguage(String language) {
		this.language = language;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public void setSelfPromotion(String selfPromotion) {
		this.selfPromotion = selfPromotion;
	}

	public boolean isDebug() {
		return false;
	}

	public void init() {
		listener.onHandle(this, "INIT_PUBLICITAT", null);
	}

	public void initPublicitat() {
	}

	public void showInterstitial(int network) {
	}

	public void showPopup() {
	}

	/** No ads here, so there is no package to promote: the app's own. */
	public String getNewPackage() {
		return packageName;
	}

	public void showVariables() {
		Log.i("AppParams", "banner=" + banner + " interstitial=" + interstitial + " popup=" + popup
				+ " position=" + position + " language=" + language + " developer=" + developer
				+ " selfPromotion=" + selfPromotion + " surfaces=" + (surfaceTop != null) + "," + (surfaceBottom != null));
	}

	public void exit() {
		listener.onHandle(this, "INTERTITIAL_COMPLITED", null);
	}

	public void destroy() {
	}
}
