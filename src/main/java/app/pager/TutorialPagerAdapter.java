/*
 * Provides a fixed count of tutorial pages, each a TutorialPageFragment for its index.
 */
package app.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.fragment.TutorialPageFragment;

/**
 * チュートリアルのページです. 5ページの後ろの6ページ目へ進むとチュートリアルが終わります.
 */
public class TutorialPagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 6;

    public TutorialPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment yet exists for the position, and
        // keeps that fragment afterwards.
        return TutorialPageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
