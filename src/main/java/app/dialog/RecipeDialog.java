/*
 * Pager dialog of synthesis recipes whose pages come from RecipeData through a RecipePagerAdapter;
 * the arrows, close and back keep the base behaviour.
 */
package app.dialog;

import android.support.v4.view.PagerAdapter;

import app.data.RecipeData;
import app.define.DialogCode;
import app.pager.RecipePagerAdapter;

import com.jalmetor.gomipoi.R;

/**
 * まぜまぜレシピ(巻物)ダイアログ
 * <br>    まぜまぜダイアログのスクロールボタンから開きます. コードはまぜまぜと同じで、名前"Recipe"で区別します.
 * <br>    閉じるボタンと戻るボタンで結果2(データなし)を送ります.
 */
public class RecipeDialog extends PagerDialog
{
    /**
     * インスタンス生成
     *
     * @return ダイアログ
     */
    public static RecipeDialog newInstance()
    {
        return new RecipeDialog();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_recipe;
    }

    @Override
    protected PagerAdapter createAdapter()
    {
        // A new adapter over the current recipe list is built each time the view is created.
        return new RecipePagerAdapter(getAppContext(), RecipeData.getList());
    }

    @Override
    public int getCode()
    {
        return DialogCode.Synthesis.getValue();
    }

    @Override
    public String getName()
    {
        return "Recipe";
    }
}
