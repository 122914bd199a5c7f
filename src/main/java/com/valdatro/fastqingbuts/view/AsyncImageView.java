/*
 * An image view that shows a bitmap for a URL. It looks in a disk LRU cache first and otherwise
 * downloads the image with OkHttp on a background AsyncTask. setUrl checks the cache on the
 * calling thread; on a miss, BitmapLoadTask checks the cache again and then calls downloadBitmap.
 * downloadBitmap opens a cache editor, streams the response into the entry's file, commits and
 * flushes, then reads the bitmap back out of the cache. Cache keys are the hex MD5 of the URL. The
 * cache is opened once in the constructor, and diskLruCache stays null if opening it throws.
 */
package com.valdatro.fastqingbuts.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;

import com.bumptech.glide.disklrucache.DiskLruCache;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <pre>
 *     desc   : 异步加载图片控件
 * </pre>
 */
public class AsyncImageView extends androidx.appcompat.widget.AppCompatImageView {
    /**
     * Holds the last task started by setUrl; a newer call replaces the reference without
     * cancelling the older task, so whichever task finishes last sets the image.
     */
    public BitmapLoadTask loadTask;
    /**
     * Opened with one value per entry, so every read and write uses index 0.
     */
    public DiskLruCache diskLruCache;

    /**
     * The cache is opened here, before any setUrl call can need it.
     */
    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        openDiskLruCache();
    }

    /**
     * A cache hit sets the drawable at once; each miss starts a separate background task.
     */
    public void setUrl(String imageUrl) {

        // 先从硬盘缓存中获取图片
        Bitmap bitmap = loadCachedBitmap(imageUrl);
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            setImageDrawable(drawable);
        } else {
            // 图片不在缓存当中，直接开启异步任务去加载图片
            loadTask = new BitmapLoadTask();
            loadTask.execute(imageUrl);
        }
    }

    /**
     * 异步加载图片
     */
    public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(String... strings) {

            // Only the first argument is used; setUrl always passes exactly one URL.
            String imageUrl = strings[0];
            // 先从硬盘缓存中获取图片
            Bitmap bitmap = readFromDiskCache(AsyncImageView.this, imageUrl);
            if (bitmap != null) {
                return bitmap;
            } else {
                //硬盘缓冲取不到，直接去网络获取
                return fetchFromNetwork(AsyncImageView.this, imageUrl);
            }
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread; a null result is still wrapped and set, replacing whatever
            // image was shown.
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            setImageDrawable(drawable);
        }
    }

    /**
     * 构造函数中进行初始化操作
     */
    private void openDiskLruCache() {
        //获取磁盘缓冲地址
        File diskCacheDir = getDiskCacheDir("bitmap");
        //文件不存在就创建该文件
        if (!diskCacheDir.exists()) {
            // Creates any missing parent directories as well.
            diskCacheDir.mkdirs();
        }

        try {
            //LruCache算法缓存最大值 1024*1024
            int maxSize = 1024 * 1024;
            // The app version code becomes the cache version, so after an update the existing
            // entries are not reused. Total size is capped at 1024 * 1024 bytes, and the least
            // recently used entries are evicted beyond that.
            diskLruCache = DiskLruCache.open(diskCacheDir, getAppVersionCode(getContext()), 1, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Static forwarders used by BitmapLoadTask; each calls the matching instance method on the
     * given view.
     */
    public static Bitmap readFromDiskCache(AsyncImageView asyncImageView, final String url) {
        return asyncImageView.loadCachedBitmap(url);
    }

    public static Bitmap fetchFromNetwork(AsyncImageView asyncImageView, final String url) {
        return asyncImageView.downloadBitmap(url);
    }

    /**
     * Builds a file-name-friendly key: 32 lowercase hex characters of the MD5 of the string's
     * default-charset bytes, or the decimal hashCode (possibly negative) if MD5 is unavailable.
     */
    public final String md5Key(String originKey) {
        String cacheKey;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(originKey.getBytes());
            cacheKey = bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(originKey.hashCode());
        }
        return cacheKey;
    }

    public final String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte to 0..255; e.g. byte -1 gives "ff", and byte
            // 10 gives "a", which the zero pad turns into "0a".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Returns null on a cache miss or on an I/O error; BitmapFactory also returns null when the
     * file cannot be decoded.
     */
    public final Bitmap loadCachedBitmap(String url) {
        //url加密
        String key = md5Key(url);
        try {
            //获取缓存快照
            DiskLruCache.Value snapshot = diskLruCache.get(key);
            //如果快照为空则返回null
            if (snapshot == null) {
                return null;
            }
            //如果去缓存快照存在，获取文件输入流然后解析成位图
            File file = snapshot.getFile(0);
            // try-with-resources closes the stream after decoding has read through its descriptor.
            try (FileInputStream inputStream = new FileInputStream(file)) {
                return BitmapFactory.decodeFileDescriptor(inputStream.getFD());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the background thread and blocks on the network.
     */
    public final Bitmap downloadBitmap(String url) {
        //url加密
        String key = md5Key(url);
        try {
            //获取文件编辑.用于写入的时候使用
            DiskLruCache.Editor editor = diskLruCache.edit(key);
            // edit returns null while another edit of the same key is open, so a second concurrent
            // download of the same URL gives up here.
            if (editor == null) {
                return null;
            }
            //获取文件类，并下载图片的储存到该文件当中
            File file = editor.getFile(0);
            // downloadToFile writes straight into the editor's file; commit publishes it under the
            // key, and abort discards it.
            if (downloadToFile(url, file)) {

                //文件存在则提交数据，具体在journal文件体现
                if (file.exists()) {
                    editor.commit();
                } else {
                    editor.abort();
                    //磁盘缓冲地址不存在，直接返回null
                    return null;
                }
                //更新日志文件，使得其与</String,Entry>键值对缓存同步
                diskLruCache.flush();

                //缓存成功获取缓存数据
                return loadCachedBitmap(url);
            } else {
                //下载失败退出文件编辑
                editor.abort();
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 下载一张图片存到本地指定目录
     *
     * @param urlString 图片的URl地址
     * @param file      将要存储的目录
     * @return 返回该图片是否下载成功
     * @throws IOException
     */
    public final boolean downloadToFile(String urlString, File file) throws IOException {

        InputStream input = null;
        OutputStream output = null;
        try {
            // A new client is built for each download, so no connection pool or HTTP cache is
            // shared between calls.
            OkHttpClient client = new OkHttpClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(urlString);
            Call call = client.newCall(requestBuilder.build());

            // The file is opened, and so created or truncated, before the request runs; on a
            // failed response it is left empty and the caller aborts the edit.
            output = new FileOutputStream(file);
            // execute blocks this thread until the response arrives, so this method must not run
            // on the main thread.
            Response response = call.execute();
            if (!response.isSuccessful()) {
                response.close();
                return false;
            }
            input = response.body().byteStream();

            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] bytes = new byte[1024];
            int len;
            while ((len = input.read(bytes)) != -1) {
                output.write(bytes, 0, len);
            }
            output.flush();
            return true;
        } catch (IOException e) {
            // Request and copy errors are logged and reported as false; only a failure while
            // closing in finally escapes as IOException.
            e.printStackTrace();
        } finally {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        }
        return false;
    }


    /**
     * 获取版本号
     *
     * @param context
     * @return
     */
    public final int getAppVersionCode(Context context) {
        // Falls back to 1 when the package cannot be found.
        int versionCode = 1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取图片缓存路径
     *
     * @param uniqueName
     * @return
     */
    public final File getDiskCacheDir(String uniqueName) {
        String cachePath;
        //获取外部存储状态、是否存在内存卡
        boolean externalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        //没有外部存储或者内存卡已被移除
        if (!externalStorageAvailable && Environment.isExternalStorageRemovable()) {
            cachePath = getContext().getCacheDir().getPath();
        } else {
            //获取应用外部缓存地址，建议使用
            cachePath = getContext().getExternalCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }


}
