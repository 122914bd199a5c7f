/*
 * Downloads an update package over HTTP on a background thread and opens the system installer on
 * it. The download streams into a ".tmp" file beside the target path and is renamed to the target
 * only after the last byte is written. Progress reaches the caller as DownloadInfo snapshots
 * posted to the activity's UI thread: one per whole percent while reading, then a final one
 * marking completion or failure.
 */
package app.common.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.valdatro.fastqingbuts.bean.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 应用更新：下载新版本安装包并调起系统安装
 */
public class UpdateHelper {

    /**
     * One client shared by every download, so all downloads share its connection pool.
     */
    public static final OkHttpClient client = new OkHttpClient();

    /**
     * 安装包在应用存储中的路径：files/update/文件大小_文件名。
     * 下载完成后才会出现在这个路径上，所以文件存在即表示已下载完整
     */
    public static String getUpdatePath(Activity activity, String fileName, long fileSize) {
        File dir = new File(activity.getFilesDir(), "update");
        // The size prefix keeps packages with equal names apart: size 1048576 and name app.apk
        // give files/update/1048576_app.apk.
        return new File(dir, fileSize + "_" + fileName).getPath();
    }

    /**
     * 在后台线程下载安装包，先写入临时文件，完成后改名为 getUpdatePath 的路径。
     * 进度在主线程回调：下载中(百分比)、完成、失败
     * @param headers 请求头
     */
    public static void downloadUpdate(final Activity activity, final String url, final String fileName,
                                      final long fileSize, final Map<String, String> headers,
                                      final DownloadCallback callback) {
        final File file = new File(getUpdatePath(activity, fileName, fileSize));
        final File tempFile = new File(file.getPath() + ".tmp");

        new Thread(() -> {
            // The arguments are fileSize, downloadSize, isComplete, downloadPercent and
            // isDownloadFail, in the same order that copy uses.
            DownloadInfo info = new DownloadInfo(fileSize, 0, false, 0f, false);

            Request.Builder builder = new Request.Builder().url(url);
            // headers must be non-null; an empty map sends the request with no added headers.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }

            try (Response response = client.newCall(builder.build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // A positive fileSize wins. Otherwise the body length is used, which is -1 when
                // the server sends none.
                long total = fileSize > 0 ? fileSize : response.body().contentLength();
                info.fileSize = total;

                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(tempFile)) {
                    byte[] buffer = new byte[8192];
                    int lastPercent = -1;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        info.downloadSize += len;
                        // With no known total the percent stays 0, so only the first chunk is
                        // reported before the final result.
                        if (total > 0) {
                            info.downloadPercent = info.downloadSize * 100f / total;
                        }
                        // 每增加 1% 报告一次
                        if ((int) info.downloadPercent != lastPercent) {
                            lastPercent = (int) info.downloadPercent;
                            // A copy is posted because this thread keeps changing info while the
                            // UI thread reads it.
                            report(activity, callback, copy(info));
                        }
                    }
                }

                // Renaming last means a broken download never leaves a file at the final path.
                if (!tempFile.renameTo(file)) {
                    throw new IOException("rename failed: " + file);
                }
                info.downloadPercent = 100f;
                info.isComplete = true;
            } catch (IOException e) {
                // Any I/O failure, including a non-2xx status or a failed rename, removes the
                // partial temp file before the failure is reported.
                tempFile.delete();
                info.isDownloadFail = true;
            }
            // The final report sends info itself, since this thread no longer writes to it.
            report(activity, callback, info);
        }, "UpdateHelper-download").start();
    }

    /**
     * 调起系统安装界面安装 path 指向的安装包
     */
    public static void installApk(Activity activity, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // The authority built below must match a FileProvider declared for this package, or
        // getUriForFile throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0 起需通过 FileProvider 把文件交给安装程序
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    public static DownloadInfo copy(DownloadInfo info) {
        return new DownloadInfo(info.fileSize, info.downloadSize, info.isComplete, info.downloadPercent, info.isDownloadFail);
    }

    public static void report(Activity activity, DownloadCallback callback, DownloadInfo info) {
        activity.runOnUiThread(() -> callback.onProgress(info));
    }

    /**
     * 下载进度回调(主线程)
     */
    public interface DownloadCallback {
        void onProgress(DownloadInfo info);
    }
}
