package com.netease.ntunisdk.base.update.dex;

/**
 * Its class loader, the one that loaded unisdk, is the parent of the loaders that open patches.
 */
public class DexHack {
}
