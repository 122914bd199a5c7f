package media.constants;

import com.valdatro.fastqingbuts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局常量
 */
public class FileConstants {
  static {
    //视频格式列表，创建后未保存
    new ArrayList<>(Arrays.asList("ogv", "mkv", "rmvb", "mov", "wmv", "mp4", "mov", "3gp", "avi", "mkv", "mpg", "vob", "flv", "swf", "xv", "asf", "dv", "m2ts", "m4v", "webm", "dv", "mts"));
  }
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
  public static int fileCount = 0;
  public static int pageIndex = 0;
  public static Map<String, Boolean> checkedMap = new HashMap<>();
  public static boolean selectMode = false;
  public static String lastPath = "";
  public static String lastName = "";
  public static float scaleFactor = 0f;
  public static boolean hasUpdate = false;
  public static String channelName = "";
  public static boolean loading = false;
  public static boolean autoPlay = true;
  public static boolean showHint = true;
  public static boolean enableCache = true;
  public static boolean debugMode = false;
  public static int retryCount = 0;
  public static String token = "";
  public static String userId = "";
}
