/*
 * Opens the search tab and drives its WebView by calling the WebViewClient and WebChromeClient
 * that the fragment installed. ShadowWebView only records loads and history, so load and finished
 * push history entries and fire onPageFinished and onReceivedTitle by hand. getLastLoadedUrl then
 * shows what the fragment loaded in response: a script, a reload or a new page. The main, search,
 * page and home fields are all set by openSearchTab, which each test calls first. The favourites
 * tests use SearchFavoritesActivity to check validation toasts, how rows are laid out, delete mode
 * and the login needed to delete.
 */
package com.valdatro.fastqingbuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Android.Android;

import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valdatro.fastqingbuts.activity.LoginActivity;
import com.valdatro.fastqingbuts.activity.MainActivity;
import com.valdatro.fastqingbuts.activity.search.SearchFavoritesActivity;
import com.valdatro.fastqingbuts.fragment.SearchFragment;

import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import ui.dialog.ConfirmDialog;

/** The search tab's WebView with the backend's config, and the favourites. Pages call the WebView's clients. */
public class SearchTest extends AppDriver {
    /**
     * Set by openSearchTab; the helpers below read these, so they need it called first.
     */
    MainActivity main;
    SearchFragment search;
    ShadowWebView page;
    String home;

    @Test
    public void searchTab() {
        openSearchTab();
        // home page: its script runs, the hidden keyword keeps the address empty, the title shows
        load(home, "资源搜索");
        assertEquals("javascript: showFavorites([]);", page.getLastLoadedUrl());
        assertEquals("", search.searchInput.getText().toString());
        assertEquals("资源搜索", main.titleTv.getText().toString());
        // a link opens the list page with its script; blocked URLs get an empty answer
        String list = home.replace("/home", "/list");
        // A true return means the fragment loads the URL itself rather than letting the WebView do
        // it, and the recorded load confirms this.
        assertTrue(client().shouldOverrideUrlLoading(search.webView, request(list)));
        assertEquals(list, page.getLastLoadedUrl());
        load(list, "更多资源");
        // Once the list page finishes, the last load is the injected script rather than the page
        // itself.
        assertTrue(page.getLastLoadedUrl().startsWith("javascript: var ad="));
        assertEquals(list, search.searchInput.getText().toString());
        // a page that fails is loaded once more; failing again, it is left
        client().onReceivedError(search.webView, request(list), error());
        assertEquals(list, page.getLastLoadedUrl());
        // Finishing the reloaded page injects the script again, so if the second error still
        // leaves that script as the last load, no further reload happened.
        finished(list, "更多资源");
        client().onReceivedError(search.webView, request(list), error());
        assertTrue(page.getLastLoadedUrl().startsWith("javascript: var ad="));
        // file pages get no access to other origins; secure pages run no plain-HTTP scripts
        assertFalse(search.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, search.webView.getSettings().getMixedContentMode());
        // A banner URL built by swapping the path gets a non-null response, the empty answer,
        // while the list page gets null so the WebView fetches it normally.
        assertNotNull(client().shouldInterceptRequest(search.webView, request(home.replace("search/home", "ads/banner"))));
        assertNull(client().shouldInterceptRequest(search.webView, request(list)));
        // the bar: back and forward as the history allows, home, refresh
        assertFalse(main.rightImgRl.isEnabled());
        tap(main.leftImgRl);
        assertEquals(home, search.webView.getOriginalUrl());
        finished(home, "资源搜索");
        assertFalse(main.leftImgRl.isEnabled());
        tap(main.rightImgRl);
        assertEquals(list, search.webView.getOriginalUrl());
        tap(main.homeRl);
        assertEquals(home, page.getLastLoadedUrl());
        tap(main.refreshAddRl);
        // Refresh runs a reload script rather than loading the URL again.
        assertEquals("javascript:window.location.reload(true);", page.getLastLoadedUrl());
        // the address input: clear; the search action opens http URLs only
        search.searchInput.requestFocus();
        search.searchInput.setText("http://");
        // The clear button appears once the focused input holds text.
        assertEquals(View.VISIBLE, search.searchClean.getVisibility());
        tap(search.getView().findViewById(R.id.search_clean_rl));
        assertEquals("", search.searchInput.getText().toString());
        search.searchInput.setText("www.example.com");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A URL without an http scheme is not loaded, so the last load is still the reload script
        // from the refresh tap.
        assertEquals("javascript:window.location.reload(true);", page.getLastLoadedUrl());
        // The leading space shows that surrounding whitespace does not stop the URL from being
        // opened.
        search.searchInput.setText(" " + list);
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(list, page.getLastLoadedUrl());
        // a download link clicked in the page prompts a task
        String magnet = "magnet:?xt=urn:btih:3f6a1c2e9b8d4f70a5e6c1d2b3a4f5e6d7c8b9a0&dn=demo-series";
        client().shouldOverrideUrlLoading(search.webView, request(magnet));
        // idle runs the posted work that shows the dialog; the magnet link itself is not loaded.
        idle();
        assertEquals("创建任务 " + magnet, dialog().okButton.getText() + " " + dialog().messageView.getText());
        tap(dialog().cancelButton);
        // the page's alert, confirm (on the home page: an update) and prompt in the app's dialogs
        WebChromeClient chrome = page.getWebChromeClient();
        // A one-element array lets each result callback's lambda write out what it received.
        String[] answer = new String[1];
        // Returning true means the app handles the alert in its own dialog instead of the
        // WebView's default.
        assertTrue(chrome.onJsAlert(search.webView, list, "已收藏", new JsResult(r -> answer[0] = "alert " + r.getResult())));
        assertEquals("已收藏", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertEquals("alert true", answer[0]);
        chrome.onJsConfirm(search.webView, home, "发现新版本", new JsResult(r -> answer[0] = "confirm " + r.getResult()));
        assertEquals("前往更新", dialog().okButton.getText().toString());
        tap(dialog().okButton);
        assertEquals("confirm true", answer[0]);
        JsResult refused = new JsResult(r -> { });
        chrome.onJsConfirm(search.webView, list, "确定删除？", refused);
        tap(dialog().cancelButton);
        // The callback is empty here, so the cancel is checked through the JsResult's shadow.
        assertTrue(((ShadowJsResult) Shadow.extract(refused)).wasCancelled());
        // Tapping ok without editing returns the prompt's default value, "电影".
        chrome.onJsPrompt(search.webView, list, "名称", "电影", new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult()));
        tap(dialog().okButton);
        assertEquals("电影", answer[0]);
    }

    @Test
    public void favourites() {
        openSearchTab();
        ActivityController<SearchFavoritesActivity> favorites = openFavorites();
        SearchFavoritesActivity screen = favorites.get();
        add(screen, "电影", home);
        signIn(favorites);
        // Each row holds a name, a URL and the expected toast: a blank name, a seven-character
        // name over the six-character limit, an empty URL, a bad percent escape, an overlong
        // query, and a URL with no scheme.
        String[][] errors = {{" ", home, "链接名称不能为空！"}, {"一二三四五六七", home, "链接名称长度不能超过6个字符！"},
                {"电影", "", "链接地址不能为空！"}, {"电影", home + "?q=%zz", "链接地址解析异常！"},
                {"电影", home + "?q=" + "x".repeat(1000), "链接地址太长，请重新输入！"}, {"电影", "www.example.com", "请输入有效的链接地址(http://或https://)"}};
        for (String[] error : errors) {
            add(screen, error[0], error[1]);
            assertEquals(error[2], toast());
        }
        for (String name : new String[] {"电影", "剧集", "动漫", "综艺", "纪录片"}) {
            // Each favourite gets a distinct URL built from its encoded name, so only the names
            // can clash later.
            add(screen, name, home + "?q=" + Uri.encode(name));
            waitUntil("the favourite " + name, () -> screen.favorites.contains(name));
            assertEquals("添加收藏", toast());
        }
        add(screen, "电影", home);
        // The duplicate name passes the local checks and is refused by the backend, so its toast
        // arrives later and has to be polled.
        waitUntil("the backend's answer", () -> "该链接名称已存在！".equals(toast()));
        // Five favourites fill one row of four and start a second: "电影 剧集 动漫 综艺" then "纪录片".
        assertEquals("电影\n剧集\n动漫\n综艺\n|纪录片\n|", rows(screen));
        // delete mode: each favourite has its ×; one deleted, the rest close up and stay after delete mode
        tap(screen.findViewById(R.id.openDelete));
        // delete_r2 is the second item's ×, removing "剧集"; the remaining four close up into one
        // row, each showing its ×.
        tap(screen.listView.getChildAt(0).findViewById(R.id.delete_r2));
        assertEquals("关闭删除", screen.openDeleteTv.getText().toString());
        assertEquals("电影\n×\n动漫\n×\n综艺\n×\n纪录片\n×\n|", rows(screen));
        tap(screen.findViewById(R.id.openDelete));
        assertEquals("电影\n动漫\n综艺\n纪录片\n|", rows(screen));
    }

    /** The home page shows the user's favourites; a long press shows one ×; deleting needs the login. */
    @Test
    public void favouriteOnHomePageLongPressLoginToDelete() {
        openSearchTab();
        ActivityController<SearchFavoritesActivity> favorites = openFavorites();
        // This add is made before signIn; the add after it, with "?q=1", is the favourite the home
        // page is expected to show.
        add(favorites.get(), "电影", home);
        signIn(favorites);
        add(favorites.get(), "电影", home + "?q=1");
        waitUntil("the favourite", () -> favorites.get().favorites.contains("电影"));
        tap(favorites.get().barView.findViewById(R.id.bar_back));
        close(favorites, controller);
        // The fragment's own favourites list must hold the entry before the home page is loaded
        // again.
        waitUntil("the search config", () -> search.favorites.size() == 1);
        tap(main.homeRl);
        load(home, "资源搜索");
        // showFavorites receives a JSON array of linkName and linkUrl objects.
        assertEquals("javascript: showFavorites([{\"linkName\":\"电影\",\"linkUrl\":\"" + home + "?q=1\"}]);", page.getLastLoadedUrl());
        SearchFavoritesActivity screen = openFavorites().get();
        // A long press on the first name returns true and shows the × for that one favourite only.
        assertTrue(screen.listView.getChildAt(0).findViewById(R.id.delete_tv1).performLongClick());
        assertEquals("电影\n×\n|", rows(screen));
        // After signing out, tapping the × opens LoginActivity and leaves the row unchanged.
        Android.loginOut();
        tap(screen.listView.getChildAt(0).findViewById(R.id.delete_r1));
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("电影\n×\n|", rows(screen));
    }

    void openSearchTab() {
        main = launch();
        tap(main.tabSearch);
        // The fragment is found by type among the manager's fragments; get() throws if none is
        // there.
        search = (SearchFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchFragment).findFirst().get();
        page = shadowOf(search.webView);
        home = Android.getWebViewHomeUrl();
        // homeScript and pendingJs are both non-null once the config and scripts have arrived, and
        // only then is home expected as the first load.
        waitUntil("the search config and scripts", () -> search.homeScript != null && search.pendingJs != null);
        assertEquals(home, page.getLastLoadedUrl());
    }

    ActivityController<SearchFavoritesActivity> openFavorites() {
        tap(search.getView().findViewById(R.id.search_favorites_rl));
        return open(controller, SearchFavoritesActivity.class);
    }

    /** The page at url loaded: in the history, finished, its title received. */
    void load(String url, String title) {
        page.pushEntryToHistory(url);
        finished(url, title);
    }

    /**
     * Finish first, then the title, then idle so the fragment's posted responses have run before
     * the caller asserts.
     */
    void finished(String url, String title) {
        client().onPageFinished(search.webView, url);
        page.getWebChromeClient().onReceivedTitle(search.webView, title);
        idle();
    }

    WebViewClient client() {
        return page.getWebViewClient();
    }

    static void add(SearchFavoritesActivity screen, String name, String url) {
        screen.linkName.setText(name);
        screen.linkUrl.setText(url);
        tap(screen.findViewById(R.id.add_favorites));
    }

    /** What each row of favourites shows, rows ended by "|". */
    static String rows(SearchFavoritesActivity screen) {
        // Idling first lets pending list updates reach the child views before they are read.
        idle();
        StringBuilder out = new StringBuilder();
        // Each list child is one row, and its text lines are joined with newlines; for example, a
        // row in delete mode reads "电影\n×\n" followed by "|".
        for (int i = 0; i < screen.listView.getChildCount(); i++) out.append(screenText(screen.listView.getChildAt(i))).append('|');
        return out.toString();
    }

    static ConfirmDialog dialog() {
        return (ConfirmDialog) ShadowDialog.getLatestDialog();
    }

    static String toast() {
        // Reads the text of the custom toast's R.id.tip view, which is where the messages checked
        // in these tests appear.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tip)).getText().toString();
    }

    static WebResourceError error() {
        // A host-lookup failure passed to onReceivedError.
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    static WebResourceRequest request(String url) {
        // A main-frame GET with a user gesture, no redirect and no headers, which is enough for
        // the client callbacks above.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
