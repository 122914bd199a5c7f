package app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表工具
 */
public class ListUtils {

    /**
     * 按顺序把列表分成每行 size 个的若干行，最后一行可不足 size 个
     * 例：[a, b, c, d, e] 分 4 个一行得到 [[a, b, c, d], [e]]
     */
    public static <T> List<List<T>> group(List<T> list, int size) {
        List<List<T>> rows = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            rows.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return rows;
    }
}
