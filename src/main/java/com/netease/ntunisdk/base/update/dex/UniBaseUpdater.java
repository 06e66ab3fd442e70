/*
 * Checks a remote version service for dex patches for a base module, for each channel stored
 * locally and for a list of extras. It downloads the patches whose metadata pass a chain of
 * filters, verifies each one with a signature check over its MD5 string, and records the accepted
 * patches in the "unisdk_dynamic_info" preferences. checkAndDownload drives the flow: it first
 * loads the names and hashes of patches already recorded into a static set, then calls
 * shouldDownload, download and preLoad in that order for each candidate. Recorded patches are
 * indexed through KEY_PATCH_DEX_CNT and KEY_PATCH_DEX_<n> keys; validateDex re-verifies them later
 * and getPatchNameHashSet reads them to skip duplicates.
 */
package com.netease.ntunisdk.base.update.dex;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.update.common.CommonUpdater;
import com.netease.ntunisdk.base.update.common.LogReq;
import com.netease.ntunisdk.base.update.common.UniSp;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HashUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UniBaseUpdater {

    private static final String TAG = "UniBaseUpdater";
    private static final String SP_NAME = "unisdk_dynamic_info";
    private static final String BASE_DEX_FILE_NAME = "unisdk_base.dex";

    /**
     * Holds the comma-split allow-list values of the remote object currently being checked;
     * getParamSet rebuilds it for every shouldDownload call.
     */
    private static Set<String> sParamSet;
    /**
     * Holds the file names and hash strings of patches already recorded. It must be built by
     * getPatchNameHashSet before shouldDownload reaches its duplicate check, or that check
     * dereferences null.
     */
    private static Set<String> sPatchNameHashSet;

    /*
     * state:
     *  = 0      nothing downloaded and verified
     *  = 1      at least one patch downloaded and verified
     * */
    static int checkAndDownload(final File dexDirFile) {

        String gameId = UniSp.getSpString(SP_NAME, "game_id", "");
        String channels = UniSp.getSpString(SP_NAME, "channel", "");
        // Both a game id and a channel list must be stored; otherwise no request is made at all
        // and the result is 0.
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(channels)) {
            UniSdkUtils.w(TAG, "local gameId or channel not found.");
            return 0;
        }
        // Channels are separated by ';', so a stored "a;b" produces two separate requests in step
        // 2.
        String[] channel_ls = channels.split(";");

        UniSp.showAll(SP_NAME);

        // Runs before any shouldDownload call, which needs this set.
        getPatchNameHashSet();

        // Combined with Math.max over the download results, so one verified patch in any step
        // makes the result 1.
        int state = 0;

        // 1.req base
        try {
            // begin request
            // build version info.
            String unibaseVer = UniSp.getSpString(SP_NAME, "unibase_ver", "");
            String unibaseSubVer = UniSp.getSpString(SP_NAME, "unibase_sub_ver", "");
            // The request sends only the plain base version, but shouldDownload compares against
            // the combined form, for example "1.2(3)".
            JSONObject reqResult = DexUpdater.reqUniVersion("base", unibaseVer);
            UniSdkUtils.d(TAG, "base resp: " + reqResult);

            if (reqResult.has("data")) {

                UniSdkUtils.d(TAG, "remote json has data array");

                JSONArray data = reqResult.getJSONArray("data");

                // check version embedded in local sp
                for (int i = 0; data != null && i != data.length(); i++) {

                    JSONObject singleObj = data.getJSONObject(i);

                    if (shouldDownload(singleObj, unibaseVer + "(" + unibaseSubVer + ")")) {
                        LogReq.append(SP_NAME, "match_patch_info", singleObj.getString("name"), singleObj.getString("download_url"));
                        // if this patch need to download, do it.
                        int ret = download(singleObj, dexDirFile);
                        preLoad(singleObj, dexDirFile);
                        state = Math.max(state, ret);
                        break;
                    }
                }
            } else {
                UniSdkUtils.d(TAG, "remote json has no data array, single obj");
                // SP中存有Base的版本信息
                if (shouldDownload(reqResult, unibaseVer + "(" + unibaseSubVer + ")")) {
                    LogReq.append(SP_NAME, "match_patch_info", reqResult.getString("name"), reqResult.getString("download_url"));
                    int ret = download(reqResult, dexDirFile);
                    preLoad(reqResult, dexDirFile);
                    state = Math.max(state, ret);
                }
            }
        } catch (Exception e) {
            // A failure here ends only the base step; the channel and extras steps still run.
            UniSdkUtils.w(TAG, "checkAndDownload-1.req base: " + e);
        }

        // 2.req channel
        for (String channel : channel_ls) {
            // Each channel has its own try block, so one failing request does not skip the
            // remaining channels.
            try {
                String channelVer = UniSp.getSpString(SP_NAME, channel, "unisdk_ver", "");
                // The stored channel version may carry a "(sub)" suffix. It is stripped for the
                // request, while shouldDownload still compares the full string.
                JSONObject reqResult = DexUpdater.reqUniVersion(channel, getPureVersion(channelVer));
                UniSdkUtils.d(TAG, channel + " resp: " + reqResult);
                if (shouldDownload(reqResult, channelVer)) {
                    LogReq.append(SP_NAME, "match_patch_info", reqResult.getString("name"), reqResult.getString("download_url"));
                    int ret = download(reqResult, dexDirFile);
                    preLoad(reqResult, dexDirFile);
                    state = Math.max(state, ret);
                }
            } catch (Exception e) {
                UniSdkUtils.w(TAG, "checkAndDownload-2.req " + channel + ": " + e);
            }
        }

        // 3.req extras
        try {
            // Extras are always requested with the fixed version "1.0". There is no break, so
            // every passing entry is downloaded, and each one is also checked against the last
            // hash stored for its channel.
            JSONObject reqResult = DexUpdater.reqUniVersion("extras", "1.0");
            UniSdkUtils.d(TAG, "extras resp: " + reqResult);
            // parse and decide patch.
            JSONArray data = reqResult.getJSONArray("data");
            if (data != null) {
                for (int i = 0; i != data.length(); i++) {
                    JSONObject singleObj = data.getJSONObject(i);
                    if (shouldDownload(singleObj, "1.0", true)) {
                        LogReq.append(SP_NAME, "match_patch_info", singleObj.getString("name"), singleObj.getString("download_url"));
                        int ret = download(singleObj, dexDirFile);
                        preLoad(singleObj, dexDirFile);
                        state = Math.max(state, ret);
                    }
                }
            }
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "checkAndDownload-3.req extras: " + e);
        }

        return state;
    }

    /**
     * Used by the base and channel steps; it skips the comparison with the last downloaded hash.
     */
    private static boolean shouldDownload(final JSONObject remoteObj, final String unibaseVer) throws JSONException {
        return shouldDownload(remoteObj, unibaseVer, false);
    }

    /**
     * Applies the filters in order and returns true only if all of them pass: required fields
     * present, version different, hash decodable, probability, allow-lists, not already recorded,
     * and, when asked, not equal to the channel's last hash. A JSONException from getString
     * reaches the caller.
     */
    private static boolean shouldDownload(final JSONObject remoteObj,
            final String wholeVer, boolean checkLastHash) throws JSONException {
// @formatter:off
        if (remoteObj == null || wholeVer == null) {
            UniSdkUtils.w(TAG, "null remoteObj or null wholeVer");
            return false;
        }
        if (!remoteObj.has("unisdk_ver")
                || !remoteObj.has("name")
                || !remoteObj.has("channel")
                || !remoteObj.has("hash_value")
                || !remoteObj.has("size")
                || !remoteObj.has("download_url")) {
            UniSdkUtils.w(TAG, "miss param in remoteObj");
            return false;
        }
        // 1.version
        String version = remoteObj.getString("unisdk_ver");
        // This is an exact string comparison, so "1.2" and "1.2(0)" count as different versions.
        if (version.equals(wholeVer)) {
            UniSdkUtils.d(TAG, "versions equal");
            return false;
        }
        // 2.hash_value
        byte[] binaryHash = null;
        // Only checks here that the hash decodes from Base64; the signature itself is checked in
        // download.
        try {
            String base64Hash = remoteObj.getString("hash_value");
            binaryHash = Base64.decode(base64Hash, Base64.DEFAULT);
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "hash value invalid format: " + e);
        }
        if (binaryHash == null) {
            return false;
        }
        // 3.probability
        if (remoteObj.has("probability")) {
            String remoteProb = remoteObj.getString("probability");
            int localProb = UniSp.getSpInt(SP_NAME, "probability", 100);
            // "*" and "100" always pass. For example, remote "30" with the stored default 100 is
            // rejected because 30 < 100, while a stored value of 20 would let it pass. A
            // non-numeric value is only logged and passes.
            if (!"*".equals(remoteProb)
                    && !"100".equals(remoteProb)) {
                try {
                    // 判断生成的随机数比probability是否小，如果大于就不下载
                    if (Integer.parseInt(remoteProb) < localProb) {
                        UniSdkUtils.d(TAG, "beat by probability");
                        return false;
                    }
                } catch (Exception e) {
                    UniSdkUtils.d(TAG, "probability: " + e);
                }
            }
        }
        // 4.params
        getParamSet(remoteObj);
        if (remoteObj.has("game_id")) {
            String remoteGameId = remoteObj.getString("game_id");
            String localId = UniSp.getSpString(SP_NAME, "game_id", "0");
            if (!"*".equals(remoteGameId)
                    && !sParamSet.contains(localId)) {
                UniSdkUtils.d(TAG, "not in game_id list");
                return false;
            }
        }
        if (remoteObj.has("app_ver")) {
            String remoteAppVer = remoteObj.getString("app_ver");
            // The app version is stored as an int and turned into its decimal string for the
            // membership test.
            String localAppVer = String.valueOf(UniSp.getSpInt(SP_NAME, "app_ver", 0));
            if (!"*".equals(remoteAppVer)
                    && !sParamSet.contains(localAppVer)) {
                UniSdkUtils.d(TAG, "not in app_ver list");
                return false;
            }
        }
        if (remoteObj.has("package_name")) {
            String remotePackage = remoteObj.getString("package_name");
            String localPackage = UniSp.getSpString(SP_NAME, "package_name", "0");
            if (!"*".equals(remotePackage)
                    && !sParamSet.contains(localPackage)) {
                UniSdkUtils.d(TAG, "not in package_name list");
                return false;
            }
        }
        if (remoteObj.has("udid")) {
            String remoteUdid = remoteObj.getString("udid");
            String localUdid = UniSp.getSpString(SP_NAME, "udid", "0");
            if (!"*".equals(remoteUdid)
                    // udid字段内是使用','分割的
                    && !Arrays.asList(remoteUdid.split(",")).contains(localUdid)) {
                UniSdkUtils.d(TAG, "not in udid list");
                return false;
            }
        }
        if (remoteObj.has("mac")) {
            String remoteMac = remoteObj.getString("mac");
            String localMac = UniSp.getSpString(SP_NAME, "mac", "0");
            if (!"*".equals(remoteMac)
                    && !Arrays.asList(remoteMac.split(",")).contains(localMac)) {
                UniSdkUtils.d(TAG, "not in mac list");
                return false;
            }
        }
        if (remoteObj.has("mobile_ver")) {
            String remoteMobileVer = remoteObj.getString("mobile_ver");
            String localMobileVer = UniSp.getSpString(SP_NAME, "mobile_ver", "0");
            if (!"*".equals(remoteMobileVer)
                    && !sParamSet.contains(localMobileVer)) {
                UniSdkUtils.d(TAG, "not in mobile_ver list");
                return false;
            }
        }
        // 5.check name and hash_value
        if (sPatchNameHashSet.contains(remoteObj.getString("name"))) {
            UniSdkUtils.d(TAG, "already has the same patch name");
            return false;
        }
        if (sPatchNameHashSet.contains(remoteObj.getString("hash_value"))) {
            UniSdkUtils.d(TAG, "already has the same patch hash value");
            return false;
        }
        // Compares against the hash that download stores per channel after a successful install.
        if (checkLastHash) {
            String lastHash = UniSp.getSpString(SP_NAME, remoteObj.getString("channel"), "hash_value", "");
            if (remoteObj.getString("hash_value").equals(lastHash)) {
                UniSdkUtils.d(TAG, "equal last download hash");
                return false;
            }
        }
// @formatter:on
        return true;
    }

    /**
     * Downloads to "<name>_tmp" and accepts the file only if the download succeeded, its length is
     * non-zero and equals the declared size, and rsaVerify passes for the MD5 string with the
     * hard-coded key. Returns 1 when verification passes, even if the rename then fails.
     */
    private static int download(final JSONObject targetObj, final File dexDirFile) throws Exception {

        long size = targetObj.getLong("size");
        String hash = targetObj.getString("hash_value");
        String downloadUrl = targetObj.getString("download_url");
        String name = targetObj.getString("name");
        String tmpName = name + "_tmp";
        String channel = targetObj.getString("channel");

        // fileInDir throws on path-like names before any file is created.
        File targetFile = fileInDir(dexDirFile, name);
        File tmpFile = fileInDir(dexDirFile, tmpName);

        UniSdkUtils.d(TAG, "download url: " + downloadUrl);
        boolean downloadResult = CommonUpdater.download(downloadUrl, tmpFile.getPath());
        if (downloadResult) {
            LogReq.append(SP_NAME, "download_patch_success", name, downloadUrl);
        }
        UniSdkUtils.d(TAG, "download " + name + ", result=" + downloadResult);

        // 校验文件签名
        String fileMd5 = HashUtil.calculateHash("MD5", tmpFile.getPath());
        // The && chain short-circuits, so rsaVerify runs only when the download succeeded and the
        // sizes match.
        boolean verifyResult = downloadResult
                && 0L < tmpFile.length()
                && tmpFile.length() == size
                && Crypto.rsaVerify(fileMd5.getBytes(), hash, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAo3VZKRZAARlr5UiLvjVxO3g4IflqGJycTyqJRXywfcK2+vU4xDBVKbfmpz4h82Yi106xHDrOqlS+t6x2zsC5av/kpVsszcaA4ESsPPAxtz2q7ENtU7ngNtabvJzYPWC8zpfGx/h93TPfmdrJtt2qwpkoqSJ8uG4qTMmhO0DP+bEicjYvCLHHQu1BLu+ZcjjfiU7iMhmQxuPO03rdSGrVJ0d80nG0UCT7/npxliUujYi4zmrKXNspZW4L5mMWmX5hxGpmEUh22q5+iQ7epLCi6NDuQXN3794mmvDDS2Q8U4sRUpj2T/2Dw/uvp74sYQq8j/1VR9KHQxXINz3/CVToQQIDAQAB");

        if (verifyResult) {
            LogReq.append(SP_NAME, "verify_patch_success", name, downloadUrl);
        }
        UniSdkUtils.d(TAG, "verify " + name + ", result=" + verifyResult);

        boolean fileOpr;
        if (verifyResult) {
            // A patch named after the base dex file is never moved into place by this path.
            if (!BASE_DEX_FILE_NAME.equals(name)) {
                fileOpr = tmpFile.renameTo(targetFile);
            } else {
                fileOpr = false;
                UniSdkUtils.w(TAG, "wrong file name!");
            }
            if (fileOpr) {
                LogReq.append(SP_NAME, "move_patch_success", name, downloadUrl);
                if (!BASE_DEX_FILE_NAME.equals(name)) {
                    // 记录数量、path、文件大小
                    int count = UniSp.getSpInt(SP_NAME, "KEY_PATCH_DEX_CNT", 0);
                    UniSp.setSpString(SP_NAME, "KEY_PATCH_DEX_" + count, targetFile.getPath(), false);
                    UniSp.setSpLong(SP_NAME, "KEY_PATCH_DEX_" + count + "_size", size, false);
                    UniSp.setSpString(SP_NAME, "KEY_PATCH_DEX_" + count + "_hash_value", hash, false);
                    UniSp.setSpString(SP_NAME, "KEY_PATCH_DEX_" + count + "_download_url", downloadUrl, false);
                    // Marks the patch so that validateDex reports apply_patch_success for it once.
                    UniSp.setSpInt(SP_NAME, "KEY_PATCH_DEX_" + count + "_notify", 1, false);

                    // 记录下载过的hash
                    UniSp.setSpString(SP_NAME, channel, "hash_value", hash, false);
                    // The count is written last, so the index advances only after all entries for
                    // that index have been written.
                    UniSp.setSpInt(SP_NAME, "KEY_PATCH_DEX_CNT", count + 1, true);
                } else {
                    UniSdkUtils.w(TAG, "wrong file name!");
                }
            }
        } else {
            // If verification fails, only the temporary file is removed; any existing file under
            // the patch name is left alone.
            fileOpr = tmpFile.delete();
        }
        UniSdkUtils.d(TAG, "fileOpr " + name + ", result=" + fileOpr);

        return verifyResult ? 1 : 0;
    }

    private static void preLoad(JSONObject targetObj, File dexDirFile) throws Exception {
        String name = targetObj.getString("name");
        File targetFile = fileInDir(dexDirFile, name);
        // A refused or failed download leaves no file under the patch name, so nothing is loaded.
        if (!targetFile.exists()) {
            return;
        }
        // The patch loader's parent is the loader of DexHack, and its optimized-output directory
        // comes from the stored "dex_cache_path".
        ClassLoader unibaseCl = DexHack.class.getClassLoader();
        new DexClassLoader(targetFile.getPath(), UniSp.getSpString(SP_NAME, "dex_cache_path", ""), null, unibaseCl);
        LogReq.append(SP_NAME, "preload_patch_success", name, targetObj.getString("download_url"));
    }

    /**
     * 校验已下载补丁的RSA签名，全部通过返回10，否则返回11
     */
    static int validateDex(final File dexDirFile) {

        // Re-hashes each recorded file in index order and stops at the first failure. With no
        // recorded patches, verifyResult stays true and the result is 10.
        int state;

        int count = UniSp.getSpInt(SP_NAME, "KEY_PATCH_DEX_CNT", 0);

        // 再校验一下下载的文件
        boolean verifyResult = true;
        for (int i = 0; i != count; i++) {
            File targetFile = new File(UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i, ""));
            String md5 = HashUtil.calculateHash("MD5", targetFile.getPath());
            UniSdkUtils.d(TAG, "path-" + i + ", cal=" + md5);
            try {
                String hash = UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i + "_hash_value", "");
                UniSdkUtils.d(TAG, "path-" + i + ", sp=" + hash);
                verifyResult = Crypto.rsaVerify(md5.getBytes(), hash, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAo3VZKRZAARlr5UiLvjVxO3g4IflqGJycTyqJRXywfcK2+vU4xDBVKbfmpz4h82Yi106xHDrOqlS+t6x2zsC5av/kpVsszcaA4ESsPPAxtz2q7ENtU7ngNtabvJzYPWC8zpfGx/h93TPfmdrJtt2qwpkoqSJ8uG4qTMmhO0DP+bEicjYvCLHHQu1BLu+ZcjjfiU7iMhmQxuPO03rdSGrVJ0d80nG0UCT7/npxliUujYi4zmrKXNspZW4L5mMWmX5hxGpmEUh22q5+iQ7epLCi6NDuQXN3794mmvDDS2Q8U4sRUpj2T/2Dw/uvp74sYQq8j/1VR9KHQxXINz3/CVToQQIDAQAB");
                UniSdkUtils.d(TAG, "path-" + i + ", rsaVerify=" + verifyResult);
                // report apply success.
                if (1 == UniSp.getSpInt(SP_NAME, "KEY_PATCH_DEX_" + i + "_notify", 0)) {
                    LogReq.append(SP_NAME, "apply_patch_success", targetFile.getName(),
                            UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i + "_download_url", ""));
                }
                UniSp.setSpInt(SP_NAME, "KEY_PATCH_DEX_" + i + "_notify", 0, true);
            } catch (Exception e) {
                UniSdkUtils.w(TAG, "validateDex-2: " + e);
                // An exception during verification counts as a failed patch and ends the loop.
                verifyResult = false;
            }
            if (!verifyResult) {
                break;
            }
        }

        if (verifyResult) {
            state = 10;
        } else {
            state = 11;
        }

        return state;
    }

    /**
     * For a recorded path such as "/dir/p1.dex", adds "p1.dex" and that entry's stored hash.
     */
    private static void getPatchNameHashSet() {
        sPatchNameHashSet = new HashSet<>();
        int count = UniSp.getSpInt(SP_NAME, "KEY_PATCH_DEX_CNT", 0);
        for (int i = 0; i != count; i++) {
            sPatchNameHashSet.add(new File(UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i, ""))
                    .getName());
            sPatchNameHashSet.add(UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i + "_hash_value", ""));
        }
    }

    /**
     * Any field that is absent adds nothing. A JSONException leaves the set with whatever was
     * added before it.
     */
    private static void getParamSet(final JSONObject remoteObj) {
        sParamSet = new HashSet<>();
        try {
            if (remoteObj.has("game_id")) {
                appendParams(remoteObj.getString("game_id"));
            }
            if (remoteObj.has("package_name")) {
                appendParams(remoteObj.getString("package_name"));
            }
            if (remoteObj.has("app_ver")) {
                appendParams(remoteObj.getString("app_ver"));
            }
            if (remoteObj.has("mobile_ver")) {
                appendParams(remoteObj.getString("mobile_ver"));
            }
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "getParamSet: " + e);
        }
    }

    /**
     * 可能由一条 或多条 组成 (xx)或(xx,xx)
     */
    private static void appendParams(final String remoteParam) {
        // * or empty check
        if (TextUtils.isEmpty(remoteParam) || "*".equals(remoteParam)) {
            return;
        }
        if (!remoteParam.contains(",")) {
            sParamSet.add(remoteParam);
        } else {
            String[] strings = remoteParam.split(",");
            Collections.addAll(sParamSet, strings);
        }
    }

    /**
     * Rejects names that are empty, "." or "..", and any name containing a path separator. For
     * example, "../x" gives getName "x", which differs from the input, so an IOException is
     * thrown.
     */
    private static File fileInDir(final File dir, final String name) throws IOException {
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)
                || !name.equals(new File(name).getName())) {
            throw new IOException("invalid file name: " + name);
        }
        return new File(dir, name);
    }

    /**
     * Returns the text before the first '('. For example, "3.1(12)" gives "3.1", and a version
     * without '(' is returned unchanged.
     */
    private static String getPureVersion(String version) {
        int i = version.indexOf("(");
        if (i < 0) {
            return version;
        } else {
            return version.substring(0, i);
        }
    }

}
