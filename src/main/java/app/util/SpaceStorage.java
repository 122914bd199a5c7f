package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 轻量型数据存储
 */
public class SpaceStorage {

    /**
     * 获取SpaceStorage存储空间数据
     * @param context 上下文
     * @param key 数据key
     * @return 返回节点的值，注意：当数据为null时返回null
     */
    public static String getString(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("SPACE", Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    /**
     * 直接获取SpaceStorage存储空间数据
     * @param context 上下文
     * @param key 数据key
     * @return 返回数据是否存在
     */
    public static boolean contains(Context context, String key) {
        return getString(context, key) != null;
    }

    /**
     * 设置SpaceStorage存储空间数据
     * @param context 上下文
     * @param key 数据key
     * @param value 数据值
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("SPACE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }


}
