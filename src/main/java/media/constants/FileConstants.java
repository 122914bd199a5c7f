/*
 * Holds process-wide static values: a fixed lookup from a lowercase file suffix to an icon
 * resource, plus mutable settings, flags, sizes and session strings that other code reads and
 * writes directly. Nothing here is synchronized or persisted, so every value starts again from the
 * defaults below when the process restarts.
 */
package media.constants;

import com.valdatro.fastqingbuts.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局常量
 */
public class FileConstants {
  /**
   * Keys are suffixes without the dot and in lowercase, so get("MP4") or get(".mp4") returns null;
   * callers must normalise the suffix first and handle null for any suffix not listed.
   */
  public static final Map<String, Integer> iconBySuffix = new HashMap<String, Integer>() {{
    put("avi", R.mipmap.suffix_avi);
    put("bmp", R.mipmap.suffix_bmp);
    put("flv", R.mipmap.suffix_flv);
    put("gjf", R.mipmap.suffix_gjf);
    put("jpg", R.mipmap.suffix_jpg);
    put("mkv", R.mipmap.suffix_mkv);
    put("mov", R.mipmap.suffix_mov);
    put("mp4", R.mipmap.suffix_mp4);
    put("mpg", R.mipmap.suffix_mpg);
    put("png", R.mipmap.suffix_png);
    put("psd", R.mipmap.suffix_psd);
    put("rmvb", R.mipmap.suffix_rmvb);
    put("rmx", R.mipmap.suffix_rmx);
    put("txt", R.mipmap.suffix_txt);
    put("zip", R.mipmap.suffix_zip);
  }};
  public static int tabBarHeight = 0;
  public static int memoryTipHeight = 0;
  public static Map<String, Boolean> checkedMap = new HashMap<>();
  public static boolean mainActivityRestarted = false;
  public static String clearTasksExtra = "";
  public static String playerTaskUuid = "";
  public static float brightness = 0f;
  public static boolean brightnessChanged = false;
  public static String qqGroupKey = "";
  public static boolean loginScreenOpen = false;
  public static boolean pauseInBackground = true;
  public static boolean wifiOnly = true;
  public static boolean voicePrompt = true;
  public static boolean mainActivityClosed = false;
  public static int retryCount = 0;
  public static String token = "";
  public static String userId = "";
}
