/*
 * Keeps one process-wide watcher on the system clipboard. It forwards every primary-clip change to
 * the registered listeners with the clip's text and tracks the last text already offered to the
 * user. Callers read through readClipboard, which hides that offered text, and call resetLastClip
 * after offering it. A fresh copy clears the mark, so even identical text can be offered again.
 */
package app.util;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 剪切板监听：剪切板内容改变时通知各监听者，并记住已经提示过的内容，避免重复提示
 */
public class ClipboardWatcher {

    public static ClipboardWatcher instance;

    public ClipboardManager clipboardManager;

    public List<ClipboardListener> listeners = new ArrayList<>();

    /**
     * 最近一次已提示过的剪切板内容，readClipboard 不再返回它
     */
    public String lastClip;

    /**
     * 应用启动时(App.onCreate，任何 Activity 创建之前)调用
     */
    public static void init(Context context) {
        // instance stays null until init runs, so getInstance called earlier returns null.
        instance = new ClipboardWatcher(context);
        // The app's activities are tracked from the start for LoginHelper.exitApp.
        LoginHelper.trackActivities((Application) context.getApplicationContext());
    }

    public static ClipboardWatcher getInstance() {
        return instance;
    }

    public ClipboardWatcher(Context context) {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(this::onClipChanged);
    }

    /**
     * 剪切板有新内容：即使和已提示过的相同，也是用户重新复制的，可以再次提示
     */
    private void onClipChanged() {
        // Cleared before notifying, so listeners that call readClipboard at this point get the new
        // text.
        lastClip = null;
        String text = getClipText();
        // Iterates over a copy so a listener can remove itself during the callback without a
        // ConcurrentModificationException.
        for (ClipboardListener listener : new ArrayList<>(listeners)) {
            listener.onPrimaryClipChanged(clipboardManager, text);
        }
    }

    public void addOnPrimaryClipChangedListener(ClipboardListener listener) {
        listeners.add(listener);
    }

    public void removeOnPrimaryClipChangedListener(ClipboardListener listener) {
        listeners.remove(listener);
    }

    /**
     * 读取剪切板文字
     * @return 没有文字或已经提示过时返回 null
     */
    public String readClipboard() {
        String text = getClipText();
        if (text != null && text.equals(lastClip)) {
            return null;
        }
        return text;
    }

    /**
     * 记下当前剪切板内容已提示过
     */
    public void resetLastClip() {
        lastClip = getClipText();
    }

    /**
     * 把链接放到剪切板，由剪切板监听提示创建任务
     * @param label 剪切板内容的标签，可为 null
     * @param url 链接
     */
    public void handleUrl(CharSequence label, String url) {
        // Setting the primary clip fires onClipChanged as well, so listeners receive the url just
        // as they would user-copied text.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(label, url));
    }

    public final String getClipText() {
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // Only the first item is read; a clip whose first item has no text, such as a bare URI,
        // gives null.
        CharSequence text = clip.getItemAt(0).getText();
        return text == null ? null : text.toString();
    }

    /**
     * 剪切板内容改变监听
     */
    public interface ClipboardListener {
        /**
         * @param clipboard 剪切板
         * @param clipboardData 剪切板文字，没有文字时为 null
         */
        void onPrimaryClipChanged(ClipboardManager clipboard, String clipboardData);
    }
}
