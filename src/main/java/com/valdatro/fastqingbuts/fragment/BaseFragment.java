/*
 * Base fragment that reports the usable screen size in pixels, read from its activity's default
 * display.
 */
package com.valdatro.fastqingbuts.fragment;

import android.graphics.Point;
import android.view.Display;

import androidx.fragment.app.Fragment;

/**
 * 页面 Fragment 的基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 屏幕可用区域的大小(像素)
     */
    public Point getScreenSize() {
        // getActivity() is dereferenced directly, so this may only be called while the fragment is
        // attached.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point outSize = new Point();

        display.getSize(outSize);

        return outSize;
    }
}
