/*
 * Robolectric tests that drive MainActivity and its screens with taps, key events and synthetic
 * swipes, then check what the views show. They cover the profile head image, which is loaded from
 * the backend and then read back from the disk cache. They also cover the tab titles, colours and
 * icons, touches that must not move the pager or a progress bar, and the player's volume slider.
 * The last test checks the BaseService binder handed to the fragments and to AddActivity. Each
 * test starts from launch() and works through the controller inherited from AppDriver.
 */
package com.valdatro.fastqingbuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.valdatro.fastqingbuts.activity.AddActivity;
import com.valdatro.fastqingbuts.activity.MainActivity;
import com.valdatro.fastqingbuts.activity.video.VideoActivity;
import com.valdatro.fastqingbuts.fragment.DownloadFragment;
import com.valdatro.fastqingbuts.fragment.ProfileFragment;
import com.valdatro.fastqingbuts.fragment.SearchFragment;
import com.valdatro.fastqingbuts.service.BaseService;
import com.valdatro.fastqingbuts.service.MainService;
import com.valdatro.fastqingbuts.view.AsyncRadiusImageView;
import com.valdatro.fastqingbuts.view.TabView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's own views on screen, and the screens bound to BaseService. */
public class ViewsTest extends AppDriver {
    @Test
    public void headImageLoadsAfterLoginThenComesFromTheDiskCache() throws Exception {
        MainActivity main = launch();
        idle();
        tap(main.tabProfile);
        tap(main.findViewById(R.id.wxLogin));
        signIn(controller);
        AsyncRadiusImageView head = main.findViewById(R.id.wx_header);
        waitUntil("the head image", () -> shown(head));
        byte[] bytes = Files.readAllBytes(savePng(head, "head.png").toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The backend colours a head image by its user id, and a freshly started backend gives the
        // first signed-in user the id 10001, so this is the colour of the square it serves; %
        // binds tighter than |, so the alpha bits are ORed onto the RGB remainder.
        int avatar = 0xFF000000 | Math.abs("10001".hashCode()) % 0xFFFFFF;
        assertEquals(avatar, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        // The centre pixel matches the served square while two opposite corners are transparent,
        // so the view draws the image with its corners cut away rather than as the full square.
        assertEquals(Color.TRANSPARENT, png.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, png.getPixel(png.getWidth() - 1, png.getHeight() - 1));
        File cache = new File(main.getExternalCacheDir(), "bitmap");
        // Exactly one cache entry ending in .0 must exist after the first load.
        assertEquals(1, cache.listFiles((dir, name) -> name.endsWith(".0")).length);

        main = relaunch();
        idle();
        AsyncRadiusImageView cached = main.findViewById(R.id.wx_header);
        assertTrue(shown(cached));
        // The image is shown right after one idle() and no loadTask is set, so the bitmap came
        // from the disk cache written above without a new load.
        assertNull(cached.loadTask);

        // "Clear cache" in the system settings: the next start downloads it again
        for (File file : cache.listFiles()) file.delete();
        main = relaunch();
        idle();
        AsyncRadiusImageView again = main.findViewById(R.id.wx_header);
        // waitUntil instead of an immediate check, because with the cache emptied the image has to
        // be fetched again.
        waitUntil("the head image again", () -> shown(again));
    }

    @Test
    public void tabsSwitchColourAndIconAndThePagerDoesNotSwipe() throws Exception {
        MainActivity main = launch();
        idle();
        assertTab(main.tabDownloadCenter, "下载中心", true, R.drawable.tab_download_selected);
        assertTab(main.tabSearch, "资源搜索", false, R.drawable.tab_search_normal);
        assertTab(main.tabProfile, "我的", false, R.drawable.tab_profile_normal);
        tap(main.tabSearch);
        assertTab(main.tabDownloadCenter, "下载中心", false, R.drawable.tab_download_normal);
        assertTab(main.tabSearch, "资源搜索", true, R.drawable.tab_search_selected);
        savePng(main.tabBottomBar, "tabs.png");

        tap(main.tabDownloadCenter);
        // A right-to-left drag across 80% of the pager's width; the pager must stay on page 0 and
        // the title must not change.
        swipe(main.viewPager, 0.9f, 0.1f, 0.5f, 0.5f);
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals("下载中心", main.titleTv.getText().toString());
    }

    @Test
    public void playerVolumeFollowsAVerticalTouchAndProgressBarsIgnoreTouches() {
        MainActivity main = launch();
        tap(main.addImgRl);
        ActivityController<AddActivity> add = open(controller, AddActivity.class);
        tap(add.get().findViewById(R.id.add_button));
        signIn(add);
        // add_button is tapped once before and once after signIn; the wait below expects exactly
        // one row, so only one of the two taps may add a download.
        tap(add.get().findViewById(R.id.add_button));
        close(add, controller);
        DownloadFragment list = (DownloadFragment) main.getSupportFragmentManager().getFragments().get(0);
        waitUntil("the download", () -> list.listView.getChildCount() == 1
                && list.listView.getChildAt(0).findViewById(R.id.btn_cloud_play).getVisibility() == View.VISIBLE);
        View row = list.listView.getChildAt(0);
        android.widget.SeekBar percent = row.findViewById(R.id.downloadPercent);
        int before = percent.getProgress();
        // A horizontal drag from the middle to the right edge of the row's SeekBar; its progress
        // must stay as it was.
        swipe(percent, 0.5f, 1f, 0.5f, 0.5f);
        assertEquals(before, percent.getProgress());

        tap(row.findViewById(R.id.btn_click));
        VideoActivity player = open(controller, VideoActivity.class).get();
        // A full volume-up press, down then up, must bring up the seekAudioR panel.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        idle();
        assertEquals(View.VISIBLE, player.seekAudioR.getVisibility());
        // A vertical drag from the bottom edge (y = h) up to a quarter of the height; the test
        // expects 75, the three quarters of the height covered when counted from the bottom.
        swipe(player.seekAudio, 0.5f, 0.5f, 1f, 0.25f);
        assertEquals(75, player.seekAudio.getProgress());
        AudioManager audio = player.getSystemService(AudioManager.class);
        // The music stream follows the slider: for a maximum of 15, 15 * 0.75 = 11.25 rounds to
        // 11.
        assertEquals(Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.75f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void screensBindBaseServiceAndMainServiceIsRegistered() throws Exception {
        BaseService service = Robolectric.buildService(BaseService.class).create().get();
        // Binding to BaseService now hands out this service's binder, so the assertSame checks
        // below show that each screen kept the binder it was given.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BaseService.class), service.binder);
        MainActivity main = launch();
        idle();
        idle();
        // Fragments are read by position, with 1 and 2 cast to SearchFragment and ProfileFragment,
        // so a change in the page order breaks these casts.
        SearchFragment search = (SearchFragment) main.getSupportFragmentManager().getFragments().get(1);
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().getFragments().get(2);
        assertSame(service.binder, search.serviceBinder);
        assertSame(service.binder, profile.serviceBinder);
        tap(main.addImgRl);
        ActivityController<AddActivity> add = open(controller, AddActivity.class);
        assertSame(service.binder, add.get().serviceBinder);
        // getServiceInfo throws PackageManager.NameNotFoundException when the service is not
        // declared in the manifest, which fails the test before assertNotNull is reached.
        assertNotNull(main.getPackageManager().getServiceInfo(new ComponentName(main, MainService.class), 0));
    }

    static boolean shown(AsyncRadiusImageView head) {
        // Only a BitmapDrawable that holds a bitmap counts; any other drawable, or none, reads as
        // not shown.
        return head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap() != null;
    }

    static void assertTab(TabView tab, String title, boolean selected, int icon) {
        assertEquals(title, tab.titleView.getText().toString());
        // A selected tab's title uses R.color.theme and the others use R.color.gray; the icon is
        // checked by the resource id its drawable was created from, through Robolectric's shadow.
        int colour = tab.getResources().getColor(selected ? R.color.theme : R.color.gray);
        assertEquals(colour, tab.titleView.getCurrentTextColor());
        assertEquals(icon, shadowOf(tab.iconView.getDrawable()).getCreatedFromResId());
    }

    /** A finger down at (x0, y0) and up at (x1, y1), in fractions of the view's size, moving in ten steps. */
    static void swipe(View view, float x0, float x1, float y0, float y1) {
        // All events share this down time; each move comes 16 ms after the one before, and the
        // tenth step is the ACTION_UP at (x1, y1).
        long down = SystemClock.uptimeMillis();
        int w = view.getWidth(), h = view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
        for (int i = 1; i <= 10; i++) {
            // Fractions are turned into view pixels at each step: for x0 = 0.9, x1 = 0.1 and a
            // width of 1000, step 5 lands at (0.9 - 0.8 * 5 / 10) * 1000 = 500.
            float x = (x0 + (x1 - x0) * i / 10) * w, y = (y0 + (y1 - y0) * i / 10) * h;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y, 0));
        }
    }
}
