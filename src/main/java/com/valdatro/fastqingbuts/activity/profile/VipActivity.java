/*
 * Hosts a WebView that loads the membership page from Android.getVipUrl(), with
 * FileConstants.retryCount, token and userId appended as query parameters. Navigation stays in the
 * WebView only for that page's host, and other http(s) hosts go to an external viewer. onCreate
 * builds the title bar, registers VipReceiver for the "vip" action, then configures and loads the
 * WebView; onDestroy unregisters the receiver. Pages call back through VipJsBridge, exposed to
 * JavaScript as "injectedObject". When a "vip" broadcast carries vipInfo, the receiver calls the
 * page's updateVipInfo function with the same three FileConstants values, so the page must define
 * that function.
 */
package com.valdatro.fastqingbuts.activity.profile;

import Android.Android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.valdatro.fastqingbuts.App;
import com.valdatro.fastqingbuts.R;
import com.valdatro.fastqingbuts.activity.BaseActivity;

import media.constants.FileConstants;
import ui.dialog.Alert;
import app.util.ClipboardWatcher;
import app.util.StringUtil;

import java.lang.reflect.Method;

public class VipActivity extends BaseActivity {
    /**
     * initWebView and VipReceiver dereference this field, so it must already be bound when
     * onCreate calls initWebView.
     */
    @BindView(R.id.webview)
    public WebView webView;

    /**
     * Created in registerVipReceiver and unregistered in onDestroy, so both rely on onCreate
     * having run registerVipReceiver.
     */
    public VipReceiver receiver;

    //重试过一次的页面
    public String retryUrl;

    /**
     * Keeps main-frame navigation inside the WebView only for the membership host, and retries a
     * failed main-frame load once per URL.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        /**
         * 处理页面内的链接跳转
         * @return true:表示当前URL已处理
         *         false:那么，WEBVIEW将处理该URL
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Every path returns true, including the catch, so the WebView never loads a link on
            // its own. A link is followed only through the explicit loadUrl or startActivity
            // below, and a non-http link is dropped.
            try {
                String url = request.getUrl().toString();

                // The stripped copy is used only for the clipboard hand-off; routing below still
                // uses the raw url.
                String trimmedUrl = StringUtil.removeWhitespace(url);
                // The link goes to ClipboardWatcher only when the stripped string is non-null,
                // passes Android.isTrueUrl and the app is visible.
                if (trimmedUrl != null && Android.isTrueUrl(trimmedUrl) && App.isVisible()) {
                    ClipboardWatcher.getInstance().handleUrl(null, trimmedUrl);
                }

                //会员页面的http链接才在本页加载，其他网站交给浏览器
                if (StringUtil.isHttpUrl(url) && !request.getUrl().getHost().equals(Uri.parse(Android.getVipUrl()).getHost())) {
                    // A link to another host opens through ACTION_VIEW outside this WebView. If no
                    // activity can handle it, or getHost() is null, the exception lands in the
                    // catch and the link is ignored.
                    startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                } else if (StringUtil.isHttpUrl(url)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.loadUrl(request.getUrl().toString());
                    } else {
                        view.loadUrl(request.toString());
                    }
                }
            } catch (Exception e) {
                //忽略异常
            }
            return true;
        }

        /**
         * 开始载入页面时调用
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * 在页面加载结束时调用
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.loadUrl("javascript: ");

        }

        /**
         * 加载页面出现错误时调用
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            //重试机制，如果页面打开失败，那么重新加载一次
            if (request.isForMainFrame()) {
                //当访问失败是需要采取的措施
                WebBackForwardList history = view.copyBackForwardList();
                // The failed page is taken from the current back/forward entry rather than from
                // the request URL.
                if (history != null && history.getSize() != 0) {
                    WebHistoryItem currentItem = history.getItemAtIndex(history.getCurrentIndex());
                    if (currentItem != null) {
                        final String failUrl = currentItem.getUrl();//获取当前的
                        // Trace with retryUrl null: a failure of U stores U and retries. A second
                        // failure of U resets it to null and stops. A third failure of U stores U
                        // again and retries. So each URL gets at most one automatic retry per
                        // failure streak.
                        retryUrl = failUrl.equals(retryUrl) ? null : failUrl;//同一页面再次失败就不再重试
                        if (retryUrl != null) {
                            view.loadUrl("about:blank");//先加载一个空白的页面
                            view.loadUrl(failUrl);//重试之前失败的页面。
                        }
                    }
                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            int statusCode = errorResponse.getStatusCode();
            if (404 == statusCode || 500 == statusCode) {
                request.isForMainFrame();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Defers to the default WebViewClient handling, which cancels the load on an SSL
            // error.
            super.onReceivedSslError(view, handler, error);
        }
    };

    /**
     * WebChromeClient辅佐WebView处理Javascript的对话框，网站图标，网站标题以及网页加载进度等
     */
    public WebChromeClient chromeClient = new WebChromeClient() {
        //屏蔽js的alert弹窗
        @Override
        public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
            // confirm() completes the JsResult, so the page's script resumes after alert() even
            // though no dialog appears.
            result.confirm();
            return true;
        }

        //拦截页面加载中的进度
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        /**
         * 接收icon
         */
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        /**
         * 接收网页标题
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        /**
         * 请求获得焦点
         */
        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
        }

        /**
         * 页面卸载前的确认
         */
        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }
    };

    /**
     * WebView回退或直接finish()
     */
    private void goBackOrFinish(View v) {
        // The title-bar back button first walks the WebView history, so the activity closes only
        // when there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTitleBar and initWebView read views, so they must run after this call.
        setContentWithBar(R.layout.vip_activity, R.layout.app_common_bar);
        initTitleBar();
        registerVipReceiver();
        initWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerVipReceiver in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus)
            return;
        // The clipboard check runs each time the window gains focus; losing focus does nothing.
        checkClipboardUrl();
    }

    public final void initTitleBar() {
        //标题
        TextView title = barView.findViewById(R.id.bar_title);
        // A retryCount of 0 shows 开通会员, and any other value shows 会员续费.
        title.setText(FileConstants.retryCount == 0 ? "开通会员" : "会员续费");

        //返回键
        View back = barView.findViewById(R.id.bar_back);
        back.setOnClickListener(v -> goBackOrFinish(v));
    }

    public final void registerVipReceiver() {
        receiver = new VipReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("vip");
        // RECEIVER_NOT_EXPORTED limits the "vip" action to broadcasts sent from this app.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public final void initWebView() {
        final int CURRENT_SDK_VERSION = Build.VERSION.SDK_INT;

        //设置保存数据设置
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);

        //页面自适应手机屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        //设置可以使用缩放
        webSettings.setBuiltInZoomControls(true);
        //设置不用原生的控件
        webSettings.setDisplayZoomControls(false);

        //设置允许访问文件
        webSettings.setAllowFileAccess(true);
        //设置支持缩放
        webSettings.setSupportZoom(true);
        //设置在js中调用本地java方法
        webSettings.setJavaScriptEnabled(true);
        //设置支持JavaScript开启窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //调试页面
        WebView.setWebContentsDebuggingEnabled(true);

        if (CURRENT_SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                //直接通过反射设置属性值
                Method method = webSettings.getClass().getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{boolean.class});
                if (method != null) {
                    method.invoke(webSettings, new Object[]{true});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);

        //不加载混合内容
        if (CURRENT_SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        //明确设置文本缩放变换百分比，默认100%
        webSettings.setTextZoom(100);

        if (CURRENT_SDK_VERSION >= Build.VERSION_CODES.KITKAT) {
            // Uses TEXT_AUTOSIZING on API 19+ and SINGLE_COLUMN on older versions.
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }

        //设置WebChromeClient类
        webView.setWebChromeClient(chromeClient);

        //设置WebViewClient类
        webView.setWebViewClient(webViewClient);

        //添加js监听 这样html就能调用客户端
        webView.addJavascriptInterface(new VipJsBridge(this), "injectedObject");

        String vipUrl = Android.getVipUrl();

        //加载需要显示的网页
        String url = vipUrl + "?vipNum=" + FileConstants.retryCount + "&vipDate=" + FileConstants.token + "&headerUrl=" + FileConstants.userId;
        // The URL has the form vipUrl?vipNum=<retryCount>&vipDate=<token>&headerUrl=<userId>, with
        // each value appended in its string form.
        webView.loadUrl(url);
    }


    /**
     * WebView与JS交互的桥梁，JS通过它来调用Android的原生方法
     */
    public class VipJsBridge {
        /**
         * Context in which showMessage opens its dialog.
         */
        public Activity activity;

        public VipJsBridge(Activity a) {
            this.activity = a;
        }

        private void showMessage(String str) {
            // Shows a dialog with the text 请求中..., passing 20 and the createOrder result to
            // Alert.showLoadingDelay.
            Alert.showLoadingDelay(activity, "请求中...", 20, str);
        }

        /**
         * 创建订单
         */
        @JavascriptInterface
        public void createOrder(String params) {
            // JavascriptInterface methods run on a WebView background thread. Android.createOrder
            // runs there, and only the dialog is posted to the UI thread.
            String message = Android.createOrder(params);

            //执行回调函数
            VipActivity.this.runOnUiThread(() -> showMessage(message));
        }
    }

    /**
     * 会员信息更新广播
     */
    public class VipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a vipInfo extra is ignored. Its content is never sent to the
            // page; only the FileConstants values are.
            String vipInfo = intent.getStringExtra("vipInfo");
            if (vipInfo != null) {
                try {
                    // Each value is quoted by concatenation. For example, retryCount 2 yields
                    // updateVipInfo('2', '<token>', '<userId>').
                    String callbackUrl = "javascript: updateVipInfo('" + FileConstants.retryCount + "', '"
                            + FileConstants.token + "', '"
                            + FileConstants.userId + "')";
                    webView.loadUrl(callbackUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
