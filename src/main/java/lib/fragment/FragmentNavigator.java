package lib.fragment;

import android.support.v4.app.Fragment;

/**
 * Fragmentを切り替えて表示します.
 */
public interface FragmentNavigator {

    /**
     * @param from        現在のFragment
     * @param to          表示するFragment
     * @param addBackStack 戻るボタンでfromへ戻れるようにするか
     * @param title       遷移のタグ名
     * @param animate     アニメーションするか
     * @param extra       追加データ(未使用ならnull)
     */
    void showFragment(Fragment from, Fragment to, boolean addBackStack, String title, boolean animate, Object extra);
}
