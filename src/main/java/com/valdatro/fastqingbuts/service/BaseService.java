/*
 * Bound service whose onBind hands every client the same ServiceBinder, created once per service
 * object. The binder has no methods, so binding only holds the connection.
 */
package com.valdatro.fastqingbuts.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 后台服务：页面绑定它，使应用在页面切换时保持运行
 */
public class BaseService extends Service {

    public ServiceBinder binder = new ServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 绑定后交给页面的 Binder
     */
    public class ServiceBinder extends Binder {
    }
}
