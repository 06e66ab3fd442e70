/*
 * A Rationale for the permission-request library that shows no explanation and at once lets the
 * pending permission request continue.
 */
package com.brimetix.game;

import android.content.Context;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * <p>控制申请权限弹框是否申请权限.</p>
 */
final class DefaultRationale implements Rationale {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        executor.execute();
    }

}
