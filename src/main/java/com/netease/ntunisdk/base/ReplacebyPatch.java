package com.netease.ntunisdk.base;

/**
 * Marker that a patch dex replaces; DownloadHandler names it so that it stays in the build.
 */
public class ReplacebyPatch {
}
