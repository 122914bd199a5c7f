package app.resources.attrs;

import com.valdatro.fastqingbuts.R;

/**
 * <pre>
 *     desc   : 自定义控件的属性组（res/values/attrs.xml），控件按下标读取
 * </pre>
 */
public final class Styleable {

    /**
     * RadiusImageView / AsyncRadiusImageView：0 左下圆角，1 左上圆角，2 圆角，3 右下圆角，4 右上圆角
     */
    public static final int[] RadiusImageView = R.styleable.RadiusImageView;

    /**
     * TabView：1 未选中图标，3 选中图标，4 标题，5 状态（0 为选中）
     */
    public static final int[] TabView = R.styleable.TabView;

    private Styleable() {
    }
}
