package com.valdatro.fastqingbuts;

import android.view.View;

import com.valdatro.fastqingbuts.activity.MainActivity;

import org.junit.Test;

/** The README's start command: first launch to the main screen, then each tab by tap; prints and saves the screens. */
public class StartApp extends AppDriver {
    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        View screen = activity.getWindow().getDecorView();
        View[] tabs = {activity.tabDownloadCenter, activity.tabSearch, activity.tabProfile};
        String[] names = {"download", "search", "profile"};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].performClick();
            idle();
            System.out.println("== " + names[i] + " tab ==\n" + screenText(screen)
                    + "saved " + savePng(screen, names[i] + ".png"));
        }
    }
}
