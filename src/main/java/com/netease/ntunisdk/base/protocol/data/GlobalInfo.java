package com.netease.ntunisdk.base.protocol.data;

/**
 * The agreement dialog's texts and logo for the language in use.
 */
public class GlobalInfo {
	public String title;
	public String confirm;
	public String accept;
	public String reject;
	public int mLogoResId;

	@Override
	public String toString() {
		return "GlobalInfo{title=" + title + ", confirm=" + confirm + ", accept=" + accept + ", reject=" + reject
				+ ", mLogoResId=" + mLogoResId + "}";
	}
}
