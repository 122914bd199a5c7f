/*
 * Shrinks a splash ad view into a small corner thumbnail with an animation, then parks it inside a
 * target container. attachSplash records the ad, the splash view's screen position and the source
 * view's size, and recomputes the thumbnail size. createClickEye then moves the view into the
 * decor view, animates its scale and top-left position to the target corner, and on completion
 * moves it into a wrapper added to the container. The one shared instance carries this state
 * between the two calls, so createClickEye uses whatever sizes attachSplash last computed.
 */
package splash.clickeye;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.valdatro.fastqingbuts.App;

import app.ads.DisplayUtil;

/**
 * 开屏广告点睛动效实现
 */
public class ClickEyeManager {

  /**
   * volatile so the double-checked locking in getInstance never hands another thread a partly
   * constructed instance.
   */
  public static volatile ClickEyeManager instance;

  /**
   * 点睛使用的开屏广告
   */
  public TTSplashAd splashAd;

  //保存实际图片加载时显示的开始位置
  public int sourceWidth, sourceHeight;
  public int[] sourceLocation = new int[2];

  //点睛动效持续时间
  public int duration;

  //点睛图片尺寸
  public int clickEyeWidth, clickEyeHeight;

  //是否显示过点睛图片
  public boolean shown = false;

  public int marginEdge;
  public int marginBottom;

  /**
   * 0 places the thumbnail at the left edge; any other value, such as the default 1, places it at
   * the right edge.
   */
  public int alignMode;

  /**
   * 获取单例
   *
   * @return 单例
   */
  public static ClickEyeManager getInstance() {
    if (instance == null) {
      synchronized (ClickEyeManager.class) {
        if (instance == null) {
          instance = new ClickEyeManager();
        }
      }
    }

    return instance;
  }

  public ClickEyeManager() {

    Context context = App.getAppContext();
    // splashAd is still null here, so this always takes the fallback size derived from the screen.
    updateSize(context);

    marginEdge = DisplayUtil.dpToPx(context, 16);
    marginBottom = DisplayUtil.dpToPx(context, 100);

    alignMode = 1;
    duration = 300;
  }

  /**
   * 释放
   */
  public void release() {
    splashAd = null;
  }

  public final void updateSize(Context context) {

    int screenWidth = DisplayUtil.getScreenWidth(context);
    int screenHeight = DisplayUtil.getScreenHeight(context);

    int size = Math.min(screenWidth, screenHeight);

    // The ad's own size in dp wins when it provides one; otherwise the short side of the screen
    // decides.
    if (splashAd != null && splashAd.getSplashClickEyeSizeToDp() != null) {
      clickEyeWidth = DisplayUtil.dpToPx(context, splashAd.getSplashClickEyeSizeToDp()[0]);
      clickEyeHeight = DisplayUtil.dpToPx(context, splashAd.getSplashClickEyeSizeToDp()[1]);
    } else {

      //宽度取设备短边w的0.3，长度按16:9比例
      clickEyeWidth = Math.round(size * 0.3f);
      // Example: a 1080 x 2340 screen gives size 1080 and width round(324.0) = 324; then 324 * 16
      // = 5184, and 5184 / 9 = 576, a portrait 9:16 box.
      clickEyeHeight = Math.round(clickEyeWidth * 16 / 9.0f);
    }

  }

  /**
   * 返回之前是否有展示过点睛图标
   *
   * @return 是否展示过
   */
  public boolean isShown() {
    return shown;
  }

  /**
   * 点睛，尝试将开屏广告从启动页拿过来
   */
  public void attachSplash(TTSplashAd splashAd, View splashView, View sourceView) {

    this.splashAd = splashAd;

    // The position comes from splashView but the size comes from sourceView; createClickEye falls
    // back on this size when the decor view has not been measured.
    splashView.getLocationOnScreen(sourceLocation);
    sourceWidth = sourceView.getWidth();
    sourceHeight = sourceView.getHeight();

    //更新尺寸
    updateSize(App.getAppContext());
  }

  /**
   * 设置是否显示过点睛图标
   */
  public void setShown(boolean shown) {
    this.shown = shown;
  }

  /**
   * 创建点睛视图
   *
   * @param splashView 点睛的开屏广告视图
   * @param decorView  主界面的外层decor视图
   * @param container  播放点睛动画时临时保存的容器，执行完成后，将作为view位置对齐的考量标准
   */
  public ViewGroup createClickEye(View splashView, ViewGroup decorView, ViewGroup container, ClickEyeCallback callback) {

    if (splashView == null || container == null) {
      return null;
    }

    int[] location = new int[2];
    splashView.getLocationOnScreen(location);

    //动画的结束的位置，x和y都是左上角点
    float targetX, targetY;

    Context context = container.getContext();

    int splashWidth = splashView.getWidth();
    int splashHeight = splashView.getHeight();

    //decorView尺寸为0时使用原视图尺寸
    int decorWidth = decorView.getWidth();
    int decorHeight = decorView.getHeight();
    // An unmeasured decor view reports 0, and a target corner computed from 0 would fall outside
    // the screen.
    decorWidth = (decorWidth == 0) ? sourceWidth : decorWidth;
    decorHeight = (decorHeight == 0) ? sourceHeight : decorHeight;

    //动画结束时的缩放
    float scaleEndX = clickEyeWidth * 1f / splashWidth;
    // Factors that shrink the full splash size to the thumbnail size, e.g. 324 / 1080 = 0.3
    // horizontally.
    float scaleEndY = clickEyeHeight * 1f / splashHeight;

    //计算出对齐方式+margin之后的坐标
    if (this.alignMode == 0) {
      targetX = marginEdge;
    } else {
      // targetX and targetY are the thumbnail's top-left corner in decor coordinates; e.g. decor
      // width 1080, marginEdge 48 px and width 324 give 1080 - 48 - 324 = 708.
      targetX = decorWidth - marginEdge - clickEyeWidth;
    }

    targetY = decorHeight - marginBottom - clickEyeHeight;

    //如果原视图还附在其他parent则先移除
    DisplayUtil.removeFromParent(splashView);

    //添加到最外层
    decorView.addView(splashView, new FrameLayout.LayoutParams(splashWidth, splashHeight));

    FrameLayout wrapper = new FrameLayout(context);

    // 酷炫的动画显示开始
    splashView.setPivotX(0);
    // A pivot of (0,0) anchors the scaling at the top-left corner, so the animated x and y land
    // exactly on the top-left target computed above.
    splashView.setPivotY(0);
    // An OvershootInterpolator with tension 0 eases out without passing the target.
    splashView.animate()
            .scaleX(scaleEndX)
            .scaleY(scaleEndY)
            .x(targetX)
            .y(targetY)
            .setInterpolator(new OvershootInterpolator(0))
            .setDuration(this.duration)
            .setListener(new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animator) {
                if (callback != null) {
                  callback.onStart(duration);
                }

              }

              @Override
              public void onAnimationEnd(Animator animator) {

                //将view从最外层拿出来放到容器中
                DisplayUtil.removeFromParent(splashView);

                //重置位置和尺寸
                splashView.setScaleX(1f);
                splashView.setScaleY(1f);
                splashView.setX(0);
                splashView.setY(0);

                //包容视图对应的位置
                int[] containerLocation = new int[2];
                container.getLocationOnScreen(containerLocation);

                // Converts the target from decor coordinates into the container's, offset by the
                // splash view's screen position taken before the move. Scale and position were
                // reset first, so the wrapper, not the view, now carries the offset and the
                // thumbnail size.
                float x = targetX - containerLocation[0] + location[0];
                float y = targetY - containerLocation[1] + location[1];

                //先将图片放到包容视图中
                wrapper.addView(splashView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(clickEyeWidth, clickEyeHeight);

                container.addView(wrapper, params);

                wrapper.setTranslationX(x);
                wrapper.setTranslationY(y);

                if (callback != null) {
                  callback.onEnd();
                }

              }

              @Override
              public void onAnimationCancel(Animator animator) {
              }

              @Override
              public void onAnimationRepeat(Animator animator) {
              }
            });

    // Returned at once while still empty; it receives the splash view and joins the container only
    // when the animation ends.
    return wrapper;

  }

  public interface ClickEyeCallback {

    /**
     * 点睛开始回调
     */
    void onStart(int animDuration);

    /**
     * 点睛结束回调
     */
    void onEnd();
  }
}
