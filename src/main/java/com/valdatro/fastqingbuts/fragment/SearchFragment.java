/*
 * Hosts a WebView search page that is driven by broadcasts with action "search_fragment", which
 * CommandReceiver dispatches on an integer extra. Those commands navigate, reload the home URL,
 * update the search box, or store configuration and per-URL scripts that the WebViewClient later
 * injects in onPageFinished. parseConfig fills the shared lists that shouldInterceptRequest and
 * setInputText read, and its first successful call loads the home page. Information also flows the
 * other way: onReceivedTitle broadcasts the page title and back/forward availability to
 * "main_activity". onCreate registers the receiver and binds BaseService and onDestroy undoes
 * both, while the bound view fields exist only between onCreateView and onDestroyView.
 */
package com.valdatro.fastqingbuts.fragment;

import Android.Android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsPromptResult;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.valdatro.fastqingbuts.App;
import com.valdatro.fastqingbuts.R;
import com.valdatro.fastqingbuts.activity.search.SearchFavoritesActivity;
import com.valdatro.fastqingbuts.service.BaseService;

import ui.dialog.Alert;
import ui.dialog.ConfirmHelper;
import app.util.ClipboardWatcher;
import app.util.JsonUtil;
import app.util.StringUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchFragment extends BaseFragment {


    @BindView(R.id.search_clean) public ImageView searchClean;
    @BindView(R.id.search_input) public EditText searchInput;
    @BindView(R.id.webview) public WebView webView;

    /**
     * Hosting activity, captured in onCreate. The dialog callbacks cast it to Activity, and it is
     * the context used to register and unregister both the receiver and the service binding.
     */
    public Context activity;
    public Unbinder unbinder;
    public CommandReceiver receiver;
    public BaseService.ServiceBinder serviceBinder;
    /**
     * Guards type 5 broadcasts so that only the first one loads the home page.
     */
    public boolean firstLoad = true;
    /**
     * Script taken from config key "A" and injected whenever the home URL finishes loading. It
     * stays null until parseConfig runs, which is how parseConfig tells its first call apart from
     * later ones.
     */
    public String homeScript;
    /**
     * URL substrings from config key "B". Any request whose URL contains one of them gets an empty
     * response in shouldInterceptRequest.
     */
    public List<String> interceptUrls = new ArrayList<>();
    /**
     * URL substrings from config key "C". A URL containing any of them is shown as an empty search
     * box by setInputText.
     */
    public List<String> hiddenKeywords = new ArrayList<>();
    public List<String> favorites = new ArrayList<>();
    /**
     * Config "status". In the home page's confirm dialog, the values -1, -2 and -3 make confirming
     * also open the app home URL in an external viewer.
     */
    public int status = 0;
    /**
     * JSON object string that maps URL substrings to scripts. It is set by broadcasts carrying
     * "searchJS" and parsed again on every page finish.
     */
    public String pendingJs = null;
    /**
     * URL of the last main-frame load that was retried after an error, kept so the same URL is not
     * retried twice in a row.
     */
    public String retryUrl;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Keeps the binder cast to the service's own binder type; disconnecting leaves the
            // field as it was.
            serviceBinder = (BaseService.ServiceBinder) service;
        }
    };

    public boolean hasFocus;

    public WebChromeClient chromeClient = new WebChromeClient() {

        // 拦截JS的警告框
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true tells the WebView the dialog is handled here. The page stays blocked
            // until result.confirm() runs from the button callback.
            Alert.showSingleButton((Activity)activity, "确定", "温馨提示", message, () ->{
                //点击确认后继续执行
                result.confirm();
            });
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        // 拦截JS的确认框
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Confirm dialogs raised by the home page get an update-style dialog, and every other
            // page gets a plain OK/cancel one.
            if(url.equals(Android.getWebViewHomeUrl())) {
                ConfirmHelper.showConfirm((Activity)activity, "前往更新", "取消", "温馨提示", message, new ConfirmHelper.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // For the three negative statuses, confirming releases the page and also
                        // launches an ACTION_VIEW intent. For any other status it only releases
                        // the page.
                        if(status == -1 || status == -2 || status == -3) {
                            result.confirm();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Android.appHomeUrl()));
                            activity.startActivity(intent);
                        } else {
                            result.confirm();
                        }
                    }
                    @Override
                    public void cancel() {
                        result.cancel();
                    }
                });
                return true;
            }
            ConfirmHelper.showConfirm((Activity)activity, "确定", "取消", "温馨提示", message, new ConfirmHelper.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    result.confirm();
                }
                @Override
                public void cancel() {
                    result.cancel();
                }
            });
            return true;
        }

        // 拦截JS的提示
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, final String defaultValue, final JsPromptResult result) {
            // The dialog shows the message but has no input field, so confirming always answers
            // with the page's defaultValue.
            ConfirmHelper.showConfirm((Activity)activity, "确定", "取消", "温馨提示", message, new ConfirmHelper.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    result.confirm(defaultValue);
                }
                @Override
                public void cancel() {
                    result.cancel();
                }
            });
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Sends the new title and whether back/forward are currently possible, so the main
            // activity can update its bar from them.
            Intent intent = new Intent("main_activity");
            intent.putExtra("enableSearchLeftBar", webView.canGoBack());
            intent.putExtra("enableSearchRightBar", webView.canGoForward());
            intent.putExtra("title", title);
            getContext().sendBroadcast(intent);
        }

        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
        }
    };

    public WebViewClient webViewClient = new WebViewClient() {

        // 网页开始加载的回调
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            String js = pendingJs;
            if(js != null) {
                Map<String, String> map = JsonUtil.toMap(js);
                for(String key : map.keySet()) {
                    if(url.contains(key)) {
                        String script = map.get(key);
                        webView.loadUrl("javascript: " + script);
                        break;
                    }
                }
            }

            // Keeps the search box in step with the page that just finished, subject to
            // hiddenKeywords.
            updateSearchInput(SearchFragment.this, url);
            // The home script runs after any matching pendingJs script, and only when the URL
            // equals the home URL exactly.
            if(Android.getWebViewHomeUrl().equals(url)) {
                if(homeScript != null) {
                    webView.loadUrl("javascript: " + homeScript);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            //当加载失败的时候，需要重新加载url，同一页面只重试一次
            if(request.isForMainFrame()) {
                WebBackForwardList history = view.copyBackForwardList();
                if(history != null && history.getSize() != 0) {
                    WebHistoryItem currentItem = history.getItemAtIndex(history.getCurrentIndex());
                    if(currentItem != null) {
                        String url = currentItem.getUrl();
                        // Works as a toggle. If the failed URL equals the last retried one,
                        // retryUrl becomes null and nothing reloads. So a failure on X sets
                        // retryUrl to X and reloads, a second failure on X clears it and stops,
                        // and a third failure on X would retry once more.
                        retryUrl = url.equals(retryUrl) ? null : url;
                        if(retryUrl != null) {
                            view.loadUrl("about:blank");
                            view.loadUrl(url);
                        }
                    }
                }
            }
        }

        //接收通知Android所产生的错误回调
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            int statusCode = errorResponse.getStatusCode();

            if (404 == statusCode || 500 == statusCode) {
                if(request.isForMainFrame()) {
                }
            }
        }

        // 接收https无效证书的错误回调
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Matching is plain substring containment, so an entry "ads" blocks any URL with "ads"
            // anywhere in it, including the query string. The null MIME type, encoding and data
            // give the page an empty response instead of the real one.
            String url = request.getUrl().toString();
            for(String interceptUrl : interceptUrls) {
                if(url.contains(interceptUrl))
                    return new WebResourceResponse(null, null, null);
            }
            return super.shouldInterceptRequest(view, request);
        }

        // Takes over every navigation. Returning true stops the WebView from loading the request
        // itself, so only URLs that StringUtil.isHttpUrl accepts are loaded again below, and any
        // other scheme goes nowhere.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The loop body runs once: break exits after the try whether or not it threw. A thrown
            // exception skips the rest of the handling for that navigation.
            while (true) {
                try {
                    String url = request.getUrl().toString();
                    String newUrl = StringUtil.removeWhitespace(url);
                    // While the app is visible, URLs that Android.isTrueUrl accepts are also
                    // passed, with whitespace removed, to the clipboard watcher.
                    if(newUrl != null) {
                        if(Android.isTrueUrl(newUrl)) {
                            if(App.isVisible()) {
                                ClipboardWatcher.getInstance().handleUrl(null, newUrl);
                            }
                        }
                    }
                    // The original URL, not the whitespace-stripped one, is the one tested and
                    // loaded.
                    if(StringUtil.isHttpUrl(url)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            view.loadUrl(request.getUrl().toString());
                        } else {
                            view.loadUrl(request.toString());
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
            return true;
        }
    };

    /**
     * Stores the given key under "dataKey" in the fragment arguments, which the framework keeps
     * across fragment recreation.
     */
    public static SearchFragment newInstance(String dataKey) {
        Bundle bundle = new Bundle();
        bundle.putString("dataKey", dataKey);

        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The return values are discarded here. The type 3 and type 4 broadcast handlers call the same
     * methods and check the "Code" they return.
     */
    public final void refreshSearchData() {
        Android.searchUrl();
        Android.refreshUrl();
    }

    /**
     * Data that cannot be parsed leaves every field untouched. Keys absent from the JSON give
     * optString's empty string and optInt's 0, so status falls back to 0.
     */
    public final void parseConfig(String data) {
        JSONObject result = JsonUtil.toJsonObject(data);
        if(result == null)
            return;

        String script = result.optString("A");
        interceptUrls = JsonUtil.toStringList(result.optString("B"));
        hiddenKeywords = JsonUtil.toStringList(result.optString("C"));
        favorites = JsonUtil.toStringList(result.optString("favorites"));
        status = result.optInt("status");

        // The first config received loads the home page, and later ones only replace the script,
        // which takes effect on the next home load. Because optString never returns null,
        // homeScript is non-null after the first call and this branch is not taken again.
        if(homeScript == null) {
            homeScript = script;
            webView.loadUrl(Android.getWebViewHomeUrl());
        } else {
            homeScript = script;
        }
    }

    /**
     * Must run before any loadUrl, because it installs the two clients that handle dialogs,
     * interception and injection. onCreateView calls it right after the views are bound.
     */
    public final void setupWebView() {
        int sdkInt = Build.VERSION.SDK_INT;

        WebSettings webSettings = webView.getSettings();

        //设置适应Html5
        webSettings.setDomStorageEnabled(true);

        // 支持双指缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        WebView.setWebContentsDebuggingEnabled(true);

        // 不允许file URL的跨域访问
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Method m = webSettings.getClass().getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{boolean.class});
                if (m != null) {
                    m.invoke(webSettings, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // 调整h5页面字号
        // 通过代码设置
        webSettings.setDomStorageEnabled(true);
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setTextZoom(100);
        // KitKat and later get text autosizing; older versions get the single-column layout.
        webSettings.setLayoutAlgorithm(sdkInt >= Build.VERSION_CODES.KITKAT ?
                WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING :
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
    }

    public final void setInputText(String url) {
        if(url == null || url.contains("leidianxiazai")) {
            searchInput.setText("");
        } else {
            boolean hidden = false;
            for(String keyword : hiddenKeywords) {
                if(url.contains(keyword)) {
                    hidden = true;
                    break;
                }
            }
            searchInput.setText(hidden ? "" : url);
        }
    }

    public static void updateSearchInput(SearchFragment fragment, String url) {
        fragment.setInputText(url);
    }

    public static void applyConfig(SearchFragment fragment, String data) {
        fragment.parseConfig(data);
    }

    @OnTextChanged(R.id.search_input)
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing toggles the clear button only while the input has focus. Text set while unfocused
        // leaves the button to onFocus.
        if(!hasFocus)
            return;

        searchClean.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.search_clean_rl, R.id.search_favorites_rl })
    public void onClick(View view) {
        if(view.getId() == R.id.search_clean_rl) {
            // Clears through setInputText(null) and then focuses the box so the user can type
            // straight away.
            setInputText(null);
            searchInput.requestFocus();
        } else if(view.getId() == R.id.search_favorites_rl) {
            Intent intent = new Intent(activity, SearchFavoritesActivity.class);
            // The favorites list is passed to the activity as a JSON string extra.
            intent.putExtra("favorites", JsonUtil.toJson(favorites));
            startActivity(intent);
        }
    }

    @OnEditorAction(R.id.search_input)
    public void onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search IME action does anything; send, go and any other action are ignored
        // here.
        switch(actionId){
            case EditorInfo.IME_ACTION_SEND:
                break;
            case EditorInfo.IME_ACTION_GO:
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                if(v.getId() == R.id.search_input) {
                    // Whitespace is stripped and any input that isHttpUrl rejects is ignored, so
                    // plain search words typed into the box load nothing.
                    String inputUrl = StringUtil.removeWhitespace(v.getText().toString());
                    if (inputUrl == null)
                        return;
                    else if (!StringUtil.isHttpUrl(inputUrl))
                        return;
                    webView.loadUrl(inputUrl);
                }
                break;
            default:
                break;
        }
    }

    @OnFocusChange(R.id.search_input)
    public void onFocus(View view, boolean hasFocus) {
        this.hasFocus = hasFocus;
        EditText editText = (EditText)view;
        // The clear button is shown only when the box is focused and not empty.
        searchClean.setVisibility(hasFocus && editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //监听主页面的广播
        activity = getActivity();
        receiver = new CommandReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("search_fragment");
        // From TIRAMISU onward the platform call takes the not-exported flag directly, and earlier
        // versions go through ContextCompat. Either way the receiver gets only broadcasts from
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(activity, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        //启动后台服务
        Intent intent = new Intent(activity, BaseService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. serviceBinder stays null until
        // onServiceConnected runs.
        activity.bindService(intent, serviceConnection,  Context.BIND_AUTO_CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_top, container, false);
        // Binding has to come before setupWebView, which reads the bound webView field.
        unbinder = ButterKnife.bind(this, view);
        setupWebView();
        refreshSearchData();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings taken in onCreateView and clears the fragment's view fields.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate: the receiver and the service connection were both registered on the
        // same activity context.
        activity.unregisterReceiver(receiver);
        activity.unbindService(serviceConnection);
    }

    public class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1. That value, and any other not in 1–6, falls through to the
            // last branch, which applies config or stores JS.
            int type = intent.getIntExtra("search_fragment", -1);
            if (type == 1) {
                if(webView.canGoBack()) {
                    webView.goBack();
                }
            } else if (type == 2) {
                if(webView.canGoForward()) {
                    webView.goForward();
                }
            } else if(type == 3) {
                // Refreshes the search URL data and then goes home. A non-zero "Code" shows its
                // "Message", but the box is still cleared and the home page still loads.
                JSONObject result = JsonUtil.toJsonObject(Android.searchUrl());
                int code = result.optInt("Code");
                if(code != 0) {
                    String message = result.optString("Message");
                    Alert.showError(message);
                }
                updateSearchInput(SearchFragment.this, null);
                webView.loadUrl(Android.getWebViewHomeUrl());
            } else if(type == 4) {
                JSONObject result = JsonUtil.toJsonObject(Android.refreshUrl());
                int code = result.optInt("Code");
                if(code != 0) {
                    String message = result.optString("Message");
                    Alert.showError(message);
                }
                // Runs a forced reload from inside the page rather than through WebView.reload.
                webView.loadUrl("javascript:window.location.reload(true);");
            } else if(type == 5) {
                String url = intent.getStringExtra("changeSearchUrl");
                if(url != null) {
                    updateSearchInput(SearchFragment.this, url);
                }
                // The search box is updated on every type 5 broadcast, but only the first one
                // loads the home page.
                if(!firstLoad) {
                    return;
                }
                firstLoad = false;
                webView.loadUrl(Android.getWebViewHomeUrl());
            } else if(type == 6) {
                String url = intent.getStringExtra("changeSearchUrl");
                updateSearchInput(SearchFragment.this, url);
            } else {
                // "searchData" takes precedence, so a broadcast carrying both extras applies the
                // config and ignores "searchJS". A missing "searchJS" keeps the previous
                // pendingJs.
                String data = intent.getStringExtra("searchData");
                if(data != null) {
                    applyConfig(SearchFragment.this, data);
                } else {
                    String js = intent.getStringExtra("searchJS");
                    if(js != null) {
                        pendingJs = js;
                    }
                }
            }
        }
    }
}
