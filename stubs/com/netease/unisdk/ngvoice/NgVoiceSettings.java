package com.netease.unisdk.ngvoice;

/** Stand-in for the voice service's settings: the values the game gives for recording and upload. */
public class NgVoiceSettings {
    public int maxDuration;
    public String url;
    public String useragent;
    public String uid;
    public String host;
    public String tousers;
    public String keep_type;
}
