/*
 * Hosts the app's three-tab screen, a download center, a search page and a profile page, in a
 * ViewPager with a bottom tab bar and a shared action bar whose buttons change per tab. Bar
 * clicks, clipboard changes and tab switches are sent as broadcasts: "search_fragment" carries an
 * int operation code plus an optional URL, and "downloadFragment" carries clear or uuid requests.
 * A "main_activity" broadcast comes back through TitleReceiver to set the title and enable the
 * search bar's left and right buttons. currentTab is the shared state that every click, touch and
 * receiver handler checks, and FileConstants.checkedMap records which clipboard URLs were already
 * put into the search box.
 */
package com.valdatro.fastqingbuts.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.OnClick;

import com.valdatro.fastqingbuts.R;
import com.valdatro.fastqingbuts.adapter.ViewPagerAdapter;
import com.valdatro.fastqingbuts.view.TabView;

import media.constants.FileConstants;
import ui.dialog.ConfirmHelper;
import app.util.LoginHelper;
import app.util.ClipboardWatcher;
import app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the clipboard through the inherited clipboardWatcher and routes new URLs to the search tab.
 */
public class MainActivity extends SplashActivity implements ClipboardWatcher.ClipboardListener {
    @BindView(R.id.tab_bottom_bar)
    public LinearLayout tabBottomBar;
    @BindView(R.id.viewpager)
    public ViewPager viewPager;
    @BindView(R.id.tab_download_center)
    public TabView tabDownloadCenter;
    @BindView(R.id.tab_search)
    public TabView tabSearch;
    @BindView(R.id.tab_profile)
    public TabView tabProfile;
    @BindArray(R.array.tab_array)
    public String[] tabTitles;

    /**
     * Action bar views, looked up by initBar from actionBarLayout rather than bound by
     * annotations.
     */
    public LinearLayout leftBar;
    public RelativeLayout addImgRl;
    public ImageView addImg;
    public ImageView leftImg, rightImg;
    public RelativeLayout leftImgRl, rightImgRl;
    public TextView titleTv;
    public LinearLayout rightBar;
    public ImageView homeImg;
    public ImageView refreshImg;
    public ImageView clearImg;
    public RelativeLayout homeRl;
    public RelativeLayout refreshAddRl;

    public ViewPagerAdapter adapter;
    public List<TabView> tabViews = new ArrayList<>();
    /**
     * Index of the visible tab (0 downloads, 1 search, 2 profile); setTitle is the only place it
     * is written.
     */
    public int currentTab = 0;

    /**
     * Last title received by TitleReceiver; setTitle shows it in place of the given title on tab
     * 1.
     */
    public String customTitle = null;
    /**
     * Speed text from TitleReceiver while on tab 0; showTab(0) shows it instead of tabTitles[0]
     * when it is not null.
     */
    public String downloadSpeedTitle = null;
    public TitleReceiver titleReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.app_activity_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initBar must run before initViewPager, because a scroll callback can reach setTitle,
        // which needs the bar views.
        initBar();
        initViewPager();
        registerTitleReceiver();
        clipboardWatcher.addOnPrimaryClipChangedListener(this);
    }

    private void onBarLeftClick(View v) {
        sendSearchBroadcast(1, null);
    }

    private void onBarRightClick(View v) {
        sendSearchBroadcast(2, null);
    }

    private void onHomeClick(View v) {
        sendSearchBroadcast(3, null);
    }

    private void onAddClick(View v) {
        // The add button is visible only on tab 0, and this check matches that.
        if (currentTab == 0) startActivity(new Intent(this, AddActivity.class));
    }

    private void onRefreshClick(View v) {
        if (currentTab == 0) {
            // Only tab 0 asks for confirmation, then tells the download page to clear its tasks.
            ConfirmHelper.showConfirm(MainActivity.this, "确定", "取消", "温馨提示", "确定要清空下载列表吗？", new ConfirmHelper.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent("downloadFragment");
                    intent.putExtra(FileConstants.clearTasksExtra, "");
                    sendBroadcast(intent);
                }

                @Override
                public void cancel() {

                }
            });
        } else if (currentTab == 1) {
            sendSearchBroadcast(4, null);
        }
    }

    /**
     * Gives pressed feedback by setting the icon to half alpha on down and full alpha on up or
     * cancel; returns false so the click listener still gets the event.
     */
    private boolean onBarTouch(View v, MotionEvent event) {
        boolean isUp = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
        boolean isDown = event.getAction() == MotionEvent.ACTION_DOWN;

        if (v.getId() == R.id.bar_left_img_rl || v.getId() == R.id.bar_left_img_rl0) {
            if (isUp) {
                leftImg.setAlpha(1f);
                // bar_left_img_rl0 is addImgRl, so on tab 0 the add icon dims along with the left
                // icon.
                if (currentTab == 0) addImg.setAlpha(1f);
            }
            if (isDown) {
                leftImg.setAlpha(0.5f);
                if (currentTab == 0) addImg.setAlpha(0.5f);
            }
        }

        if (v.getId() == R.id.bar_right_img_rl) {
            if (isUp) rightImg.setAlpha(1f);
            if (isDown) rightImg.setAlpha(0.5f);
        }

        if (v.getId() == R.id.bar_home_rl) {
            if (isUp) homeImg.setAlpha(1f);
            if (isDown) homeImg.setAlpha(0.5f);
        }

        // One container holds both the clear icon (tab 0) and the refresh icon (tab 1), so the
        // dimmed icon depends on the tab.
        if (v.getId() == R.id.bar_refresh_add_rl) {
            if (isUp) {
                if (currentTab == 0) clearImg.setAlpha(1f);
                if (currentTab == 1) refreshImg.setAlpha(1f);
            }

            if (isDown) {
                if (currentTab == 0) clearImg.setAlpha(0.5f);
                if (currentTab == 1) refreshImg.setAlpha(0.5f);
            }
        }

        return false;
    }

    public final void initBar() {
        barView = actionBarLayout;
        leftBar = barView.findViewById(R.id.bar_left);
        addImgRl = barView.findViewById(R.id.bar_left_img_rl0);
        addImg = barView.findViewById(R.id.bar_add);
        leftImg = barView.findViewById(R.id.bar_left_img);
        rightImg = barView.findViewById(R.id.bar_right_img);
        leftImgRl = barView.findViewById(R.id.bar_left_img_rl);
        rightImgRl = barView.findViewById(R.id.bar_right_img_rl);
        titleTv = barView.findViewById(R.id.bar_title_tv);
        rightBar = barView.findViewById(R.id.bar_right);
        homeImg = barView.findViewById(R.id.bar_home);
        refreshImg = barView.findViewById(R.id.bar_refresh);
        clearImg = barView.findViewById(R.id.bar_clean);
        homeRl = barView.findViewById(R.id.bar_home_rl);
        refreshAddRl = barView.findViewById(R.id.bar_refresh_add_rl);
        // Sets tab 0's bar layout before any page callback runs.
        setTitle(tabTitles[0], 0);

        // Back and forward start disabled and dimmed; only a TitleReceiver broadcast with
        // enableSearchLeftBar or enableSearchRightBar turns them on.
        leftImg.setAlpha(0.5f);
        leftImgRl.setEnabled(false);
        rightImg.setAlpha(0.5f);
        rightImgRl.setEnabled(false);

        leftImgRl.setOnClickListener(this::onBarLeftClick);
        rightImgRl.setOnClickListener(this::onBarRightClick);
        homeRl.setOnClickListener(this::onHomeClick);
        addImgRl.setOnClickListener(this::onAddClick);
        refreshAddRl.setOnClickListener(this::onRefreshClick);

        bindTouch(addImgRl);
        bindTouch(leftImgRl);
        bindTouch(rightImgRl);
        bindTouch(homeRl);
        bindTouch(refreshAddRl);
    }

    public final void initViewPager() {
        tabViews.add(tabDownloadCenter);
        tabViews.add(tabSearch);
        tabViews.add(tabProfile);

        // Keeps every page alive: with three titles the limit is 2, so no fragment is destroyed
        // when the user swipes.
        viewPager.setOffscreenPageLimit(tabTitles.length - 1);
        // Page order comes from tabTitles and must match the order of tabViews, since both are
        // indexed by position.
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), tabTitles);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Cross-fades the tab indicators; at position 0 and offset 0.3, tab 0 gets 0.7 and
                // tab 1 gets 0.3.
                tabViews.get(position).setXPercentage(1.0f - positionOffset);
                if (positionOffset > 0) tabViews.get(position + 1).setXPercentage(positionOffset);
                // A float offset in [0,1) equals its int pixel offset only when both are 0, so
                // this switches tabs once a swipe settles on a new page.
                if (position != currentTab && positionOffset == positionOffsetPixels) {
                    switchTab(MainActivity.this, position);
                }
            }
        });
    }

    @Override
    public void onPrimaryClipChanged(ClipboardManager clipboard, String clipboardData) {
        // A copied http URL is reset to false in checkedMap so it counts as unhandled again, even
        // if it was handled before; on tab 1 it goes straight to the search page, and in every
        // other case the inherited check runs.
        if (clipboardData == null) return;

        if (StringUtil.isHttpUrl(clipboardData)) {
            FileConstants.checkedMap.put(clipboardData, false);
        }

        if (currentTab == 1 && StringUtil.isHttpUrl(clipboardData)) {
            sendSearchBroadcast(6, clipboardData);
        } else {
            checkClipboardUrl();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindTouch(View v) {
        v.setOnTouchListener(this::onBarTouch);
    }

    public final void registerTitleReceiver() {
        titleReceiver = new TitleReceiver();
        IntentFilter filter = new IntentFilter();
        // Not exported, so only broadcasts from this app reach TitleReceiver.
        filter.addAction("main_activity");
        ContextCompat.registerReceiver(this, titleReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // 通知搜索页面执行操作，type 为操作码，6 表示剪切板地址
    public final void sendSearchBroadcast(int type, String data) {
        // For code 6, a URL already marked true is dropped, so the same clipboard value is never
        // pushed twice.
        if (type == 6) {
            if (data == null) return;
            // 检索过自动跳转的，不再执行跳转
            if (FileConstants.checkedMap.containsKey(data) && FileConstants.checkedMap.get(data)) {
                return;
            }
        }

        Intent intent = new Intent("search_fragment");
        intent.putExtra("search_fragment", type);
        // Codes sent without data (1 to 4, or 5 with no clipboard URL) go out with the operation
        // code only.
        if (data == null) {
            sendBroadcast(intent);
            return;
        }
        // 未处理过的地址才填入url框
        if (!FileConstants.checkedMap.containsKey(data) || !FileConstants.checkedMap.get(data)) {
            intent.putExtra("changeSearchUrl", data);
            FileConstants.checkedMap.put(data, true);
        }
        sendBroadcast(intent);
    }

    /**
     * Sets currentTab before changing visibility, so the handlers see the new tab; on position 2
     * only the two bar halves are hidden, and their children keep the state of the last tab.
     */
    public final void setTitle(String title, int position) {
        currentTab = position;
        // On tab 1, a title received by broadcast takes precedence over the one passed in.
        titleTv.setText(position == 1 && customTitle != null ? customTitle : title);
        if (position == 0) {
            leftBar.setVisibility(View.VISIBLE);
            addImgRl.setVisibility(View.VISIBLE);
            leftImgRl.setVisibility(View.GONE);
            rightImgRl.setVisibility(View.INVISIBLE);
            rightBar.setVisibility(View.VISIBLE);
            homeRl.setVisibility(View.GONE);
            refreshAddRl.setVisibility(View.VISIBLE);
            refreshImg.setVisibility(View.GONE);
            clearImg.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            leftBar.setVisibility(View.VISIBLE);
            addImgRl.setVisibility(View.GONE);
            leftImgRl.setVisibility(View.VISIBLE);
            rightImgRl.setVisibility(View.VISIBLE);
            rightBar.setVisibility(View.VISIBLE);
            homeRl.setVisibility(View.VISIBLE);
            refreshAddRl.setVisibility(View.VISIBLE);
            refreshImg.setVisibility(View.VISIBLE);
            clearImg.setVisibility(View.GONE);
        } else if (position == 2) {
            leftBar.setVisibility(View.INVISIBLE);
            rightBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 广播通知下载页面
     */
    public final void sendUuidBroadcast() {
        // Does nothing when no uuid is pending; the uuid is cleared before sending, so each one
        // reaches the download page once.
        if ("".equals(FileConstants.playerTaskUuid)) return;
        Intent intent = new Intent("downloadFragment");
        intent.putExtra("uuid", FileConstants.playerTaskUuid);
        FileConstants.playerTaskUuid = "";
        sendBroadcast(intent);
    }

    @OnClick({R.id.tab_download_center, R.id.tab_search, R.id.tab_profile})
    public void onClickTab(View v) {
        if (v.getId() == R.id.tab_download_center) {
            showTab(0);
        } else if (v.getId() == R.id.tab_search) {
            showTab(1);
        } else if (v.getId() == R.id.tab_profile) {
            showTab(2);
        }
    }

    /**
     * Switches without animation; showTab(1) also sends code 5 with the inherited clipboard
     * check's result so the search page can fill its URL box.
     */
    public final void showTab(int index) {
        if (index == 0) {
            viewPager.setCurrentItem(0, false);
            updateTabStates(0);
            setTitle(downloadSpeedTitle == null ? tabTitles[0] : downloadSpeedTitle, 0);
        } else if (index == 1) {
            viewPager.setCurrentItem(1, false);
            updateTabStates(1);
            setTitle("搜索资源", 1);
            sendSearchBroadcast(5, checkClipboardUrl());
        } else if (index == 2) {
            viewPager.setCurrentItem(2, false);
            updateTabStates(2);
            setTitle(tabTitles[2], 2);
        }
    }

    /**
     * 切换标签
     */
    public final void updateTabStates(int position) {
        // Selected tab's indicator goes fully on and all the others off, which resets any partial
        // values left by a swipe.
        for (int i = 0; i < tabViews.size(); i++) {
            if (position == i) {
                tabViews.get(i).setXPercentage(1.0f);
            } else {
                tabViews.get(i).setXPercentage(0f);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate and sets a shared flag that other code can
        // read to know this screen is gone.
        unregisterReceiver(titleReceiver);
        clipboardWatcher.removeOnPrimaryClipChangedListener(this);
        FileConstants.mainActivityClosed = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back press event, not on auto-repeats; when the manufacturer is
        // "HUAWEI" the key is consumed with no action, and on other devices the app exits.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if ("HUAWEI".equals(Build.MANUFACTURER)) return true;
            LoginHelper.exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a uuid set while another screen was on top is delivered when
        // the user returns.
        sendUuidBroadcast();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once per restart flag; the tab bar height is read here because a view has its
        // measured size by the time the window gains focus.
        if (hasFocus && FileConstants.mainActivityRestarted) {
            FileConstants.mainActivityRestarted = false;
            FileConstants.tabBarHeight = tabBottomBar.getHeight();
            String clipboardData = checkClipboardUrl();
            if (currentTab == 1) sendSearchBroadcast(6, clipboardData);
        }
    }

    public static void switchTab(MainActivity mainActivity, int position) {
        mainActivity.showTab(position);
    }

    /**
     * A broadcast with a title updates the text; if it carries onlyUpdateTitle the method stops
     * there and the button states stay as they were. Otherwise a missing enable extra disables
     * that button.
     */
    public class TitleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            if (title != null) {
                customTitle = title;
                if (currentTab == 0) {
                    String speedTitle = intent.getStringExtra("title_download_speed");
                    downloadSpeedTitle = speedTitle;
                    if (speedTitle == null) {
                        // On tab 0, a title of "资源搜索" (search) is shown as "下载中心" (downloads) so
                        // the search tab's title does not appear over the download page.
                        String textTitle = "资源搜索".equals(customTitle) ? "下载中心" : customTitle;
                        titleTv.setText(textTitle);
                    } else {
                        titleTv.setText(speedTitle);
                    }
                } else {
                    titleTv.setText(title);
                }

                if (intent.getStringExtra("onlyUpdateTitle") != null) return;
            }

            if (intent.getBooleanExtra("enableSearchLeftBar", false)) {
                leftImg.setAlpha(1f);
                leftImgRl.setEnabled(true);
            } else {
                leftImg.setAlpha(0.5f);
                leftImgRl.setEnabled(false);
            }

            if (intent.getBooleanExtra("enableSearchRightBar", false)) {
                rightImg.setAlpha(1f);
                rightImgRl.setEnabled(true);
            } else {
                rightImg.setAlpha(0.5f);
                rightImgRl.setEnabled(false);
            }
        }
    }
}
