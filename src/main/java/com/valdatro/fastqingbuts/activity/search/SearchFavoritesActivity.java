/*
 * Shows a list of saved search-link names passed in the "favorites" intent extra, plus a form for
 * adding a link by name and URL. Focus and text callbacks toggle each field's clear button, and
 * the openDelete control switches the list between normal and delete mode. add_favorites validates
 * the input before calling Android.addSearchUrl. The in-memory list grows only when a
 * "favorites_activity" broadcast arrives; the name is then appended and the adapter is refreshed
 * out of delete mode.
 */
package com.valdatro.fastqingbuts.activity.search;

import Android.Android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;
import butterknife.OnTouch;

import com.valdatro.fastqingbuts.R;
import com.valdatro.fastqingbuts.activity.BaseActivity;
import com.valdatro.fastqingbuts.adapter.SearchFavoritesAdapter;

import ui.dialog.Alert;
import app.util.LoginHelper;
import app.util.JsonUtil;
import app.util.ListUtils;
import app.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

public class SearchFavoritesActivity extends BaseActivity {
    //输入项
    @BindView(R.id.clean_url)
    public RelativeLayout cleanUrl;
    @BindView(R.id.clean_name)
    public RelativeLayout cleanName;
    @BindView(R.id.linkUrl)
    public EditText linkUrl;
    @BindView(R.id.linkName)
    public EditText linkName;
    @BindView(R.id.open_delete_tv)
    public TextView openDeleteTv;

    @BindView(R.id.favorites_list)
    public ListView listView;
    public SearchFavoritesAdapter adapter;
    /**
     * Set by onFocus. Both EditTexts share onTextChanged, so these flags decide which clear button
     * an edit belongs to.
     */
    public boolean linkUrlFocused;
    public boolean linkNameFocused;
    /**
     * Filled from the intent in loadFavorites and appended to by FavoritesReceiver; each adapter
     * build regroups it.
     */
    public List<String> favorites;

    public FavoritesReceiver favoritesReceiver;

    /**
     * onTextChanged监听
     */
    @OnTextChanged({R.id.linkUrl, R.id.linkName})
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        String content = text.toString();
        // When neither field has focus, as with text set from code, no clear button changes.
        if (linkUrlFocused) {
            cleanUrl.setVisibility(content.length() > 0 ? View.VISIBLE : View.GONE);
        } else if (linkNameFocused) {
            cleanName.setVisibility(content.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @OnTouch({R.id.add_favorites, R.id.openDelete})
    public boolean onTouch(View view, MotionEvent event) {
        // Dims the pressed control to 80% opacity on DOWN and restores it on UP or CANCEL.
        // Returning false lets the click listener still fire.
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            view.setAlpha(1F);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setAlpha(0.8F);
        }
        return false;
    }

    @OnFocusChange({R.id.linkUrl, R.id.linkName})
    public void onFocus(View view, boolean hasFocus) {
        if (view.getId() == R.id.linkUrl) {
            linkUrlFocused = hasFocus;
            EditText textView = (EditText) view;
            // The clear button shows only while the field is focused and non-empty, so leaving the
            // field hides it.
            cleanUrl.setVisibility(hasFocus && textView.getText().length() > 0 ? View.VISIBLE : View.GONE);
        } else if (view.getId() == R.id.linkName) {
            linkNameFocused = hasFocus;
            EditText textView = (EditText) view;
            cleanName.setVisibility(hasFocus && textView.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @OnClick({R.id.clean_url, R.id.clean_name, R.id.openDelete, R.id.add_favorites})
    public void onClick(View view) {
        if (view.getId() == R.id.clean_url) {
            linkUrl.setText("");
            linkUrl.requestFocus();
            return;
        }
        if (view.getId() == R.id.clean_name) {
            linkName.setText("");
            linkName.requestFocus();
            return;
        }
        if (view.getId() == R.id.openDelete) {
            // The label text doubles as the mode flag. 打开删除 means delete mode is off, so a click
            // turns it on and relabels the control 关闭删除, and the next click reverses both.
            boolean open = "打开删除".equals(openDeleteTv.getText().toString());
            openDeleteTv.setText(open ? "关闭删除" : "打开删除");
            setEditMode(open);
            return;
        }
        if (view.getId() == R.id.add_favorites) {
            String name = StringUtil.removeWhitespace(linkName.getText().toString());
            String url = StringUtil.removeWhitespace(linkUrl.getText().toString());

            //链接名称长度6个字
            if ("".equals(name)) {
                Alert.showError("链接名称不能为空！");
                return;
            }
            // Length counts UTF-16 chars after whitespace removal, so six Chinese characters pass
            // and seven fail.
            if (name.length() > 6) {
                Alert.showError("链接名称长度不能超过6个字符！");
                return;
            }

            //链接url解析
            if ("".equals(url)) {
                Alert.showError("链接地址不能为空！");
                return;
            }

            String decodedUrl;
            try {
                // The URL is decoded once before the checks, so an escape such as %2F counts as
                // one character toward the 1000 limit. A malformed escape such as a lone % throws
                // IllegalArgumentException, which is reported here.
                decodedUrl = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Alert.showError("链接地址解析异常！");
                return;
            }

            //长度也是要有一个限制
            if (decodedUrl.length() > 1000) {
                Alert.showError("链接地址太长，请重新输入！");
                return;
            }

            if (!StringUtil.isHttpUrl(decodedUrl)) {
                Alert.showError("请输入有效的链接地址(http://或https://)");
                return;
            }

            //调用添加
            String message = Android.addSearchUrl(name, decodedUrl);
            JSONObject jsonObject = JsonUtil.toJsonObject(message);

            //处理返回结果
            int code = jsonObject.optInt("Code");
            // optInt yields 0 when Code is absent, which counts as success. -20000 starts login,
            // and any other non-zero code shows the Message field. Success does nothing further
            // here, because the list changes only in FavoritesReceiver.
            if (code == -20000) {
                LoginHelper.startLogin(this);
                return;
            }
            if (code != 0) {
                Alert.showError(jsonObject.optString("Message"));
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithBar(R.layout.search_favorites, R.layout.app_common_bar);
        // loadFavorites must run before initList, which reads favorites; setEditMode later relies
        // on the adapter that initList creates.
        loadFavorites();
        initList(false);
        initTitleBar();
        connectService();
        registerFavoritesReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerFavoritesReceiver in onCreate.
        unregisterReceiver(favoritesReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;

        checkClipboardUrl();
    }

    public final void initTitleBar() {
        //标题
        TextView title = barView.findViewById(R.id.bar_title);
        title.setText("收藏搜索链接");

        //返回键
        View back = barView.findViewById(R.id.bar_back);
        back.setOnClickListener(v -> onBackClick(v));

        //左上角提示图标
        ImageView imageView = barView.findViewById(R.id.bar_left_img);
        imageView.setVisibility(View.VISIBLE);
    }

    private void onBackClick(View view) {
        finish();
    }

    public final void initList(boolean edit) {
        // Each adapter build passes favorites through ListUtils.group with 4, so list changes
        // appear only after initList or setEditMode.
        adapter = new SearchFavoritesAdapter(this, ListUtils.group(favorites, 4), edit);
        listView.setAdapter(adapter);
    }

    public final void loadFavorites() {
        //初始化收藏列表
        String favoritesJson = getIntent().getStringExtra("favorites");
        favorites = JsonUtil.toStringList(favoritesJson);
    }

    public final void setEditMode(boolean edit) {
        // Updates the existing adapter rather than creating one, so initList must have run first.
        adapter.updateData(edit, ListUtils.group(favorites, 4));
    }

    /**
     * 注册Favorites广播
     */
    public final void registerFavoritesReceiver() {
        favoritesReceiver = new FavoritesReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("favorites_activity");
        ContextCompat.registerReceiver(this, favoritesReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 添加收藏广播
     */
    public class FavoritesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //得到广播事件
            String json = intent.getStringExtra("");

            //增加一条数据
            JSONObject jsonObject = JsonUtil.toJsonObject(json);
            // Only linkName is read from the broadcast JSON, so the list holds names only.
            String favoriteName = jsonObject.optString("linkName");

            //加到list里面
            Alert.showSuccess("添加收藏");
            favorites.add(favoriteName);

            //刷新数据
            openDeleteTv.setText("打开删除");
            // Adding always leaves delete mode: the label resets to 打开删除 and the adapter is
            // refreshed with edit set to false.
            setEditMode(false);
        }
    }

}
