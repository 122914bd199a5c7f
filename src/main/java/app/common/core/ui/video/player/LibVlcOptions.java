/*
 * Builds the LibVLC option list for a player: HTTP reconnect and a fresh audio session id are
 * always added, and verbose logging is added only in debuggable builds.
 */
package app.common.core.ui.video.player;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;

import java.util.ArrayList;

/**
 * 创建 LibVLC 的参数
 */
public class LibVlcOptions {

    /**
     * Each call asks the AudioManager for a new session id, so separately built option lists get
     * different sessions.
     */
    public static ArrayList<String> buildOptions(Context context, AudioManager audioManager) {
        ArrayList<String> options = new ArrayList<>();
        // 边下边播的网络流断开后重连
        options.add("--http-reconnect");
        // 音频输出使用本应用的音频会话
        options.add("--audiotrack-session-id=" + audioManager.generateAudioSessionId());
        // 调试包输出详细日志
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            options.add("-vvv");
        }
        return options;
    }
}
