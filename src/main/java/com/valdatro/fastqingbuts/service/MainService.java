/*
 * A service that adds no behaviour of its own; its create and destroy callbacks only pass through
 * to BaseService.
 */
package com.valdatro.fastqingbuts.service;

import android.os.Build;

import androidx.annotation.RequiresApi;

public class MainService extends BaseService {

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
