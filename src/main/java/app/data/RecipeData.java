/*
 * Holds the fixed table of synthesis recipes and filters it by which books of secrets the player
 * owns. Each entry names the teaching book, the resulting garbage and its three materials, and
 * screens read the result and material images per page. Newspaper and Magazine each have two
 * recipes, and group ties such recipes together.
 */
package app.data;

import app.define.GarbageId;
import app.define.ItemCode;
import app.jni.JniBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * 合成のレシピ1つです: 3種類のゴミから1つができます. The list is the engine's synthesis rule
 * (the recipes table of stubs/engine/AppModule.c); each result is taught by one book of secrets.
 */
public class RecipeData {

    private static final RecipeData[] RECIPES = {
            new RecipeData(ItemCode.BookOfSecrets1, GarbageId.Newspaper, GarbageId.PaperBall, GarbageId.Tissue, GarbageId.CandyWrapper),
            new RecipeData(ItemCode.BookOfSecrets1, GarbageId.Newspaper, GarbageId.Crumbs, GarbageId.PaperBall, GarbageId.BananaPeel),
            new RecipeData(ItemCode.BookOfSecrets2, GarbageId.OldSock, GarbageId.Tissue, GarbageId.BananaPeel, GarbageId.Bottlecap),
            new RecipeData(ItemCode.BookOfSecrets3, GarbageId.Magazine, GarbageId.PaperBall, GarbageId.CandyWrapper, GarbageId.Newspaper),
            new RecipeData(ItemCode.BookOfSecrets3, GarbageId.Magazine, GarbageId.Crumbs, GarbageId.Tissue, GarbageId.Newspaper),
            new RecipeData(ItemCode.BookOfSecrets4, GarbageId.OldShoe, GarbageId.BananaPeel, GarbageId.EmptyCan, GarbageId.OldSock),
            new RecipeData(ItemCode.BookOfSecrets5, GarbageId.BrokenUmbrella, GarbageId.Bottlecap, GarbageId.EmptyCan, GarbageId.PetBottle),
            new RecipeData(ItemCode.BookOfSecrets6, GarbageId.OldRadio, GarbageId.Magazine, GarbageId.OldShoe, GarbageId.BrokenUmbrella),
    };

    /** できるゴミの名前. 同じゴミのレシピが1つのグループです. */
    public final String group;

    private final ItemCode book;
    private final GarbageId result;
    private final GarbageId[] materials;

    private RecipeData(ItemCode book, GarbageId result, GarbageId... materials) {
        // The group key is the result's enum name, for example "Newspaper" for both Newspaper
        // recipes.
        this.group = result.name();
        this.book = book;
        this.result = result;
        this.materials = materials;
    }

    /** 持っている秘伝の書が教えるレシピ. */
    public static List<RecipeData> getList() {
        List<RecipeData> list = new ArrayList<>();
        for (RecipeData recipe : RECIPES) {
            // Keeps table order. Owning only BookOfSecrets1 yields the two Newspaper recipes, and
            // a book with count 0 hides all of its recipes.
            if (JniBridge.nativeGetItemOwnCount(recipe.book.getValue()) > 0) {
                list.add(recipe);
            }
        }
        return list;
    }

    /** ページの見出し: できるゴミの画像. */
    public int getTitleImageId() {
        return result.getImageResId();
    }

    /** 材料 (0..2) の画像. */
    public int getMaterialImageId(int index) {
        // Every table entry has exactly three materials, so index must be 0..2; an index of 3
        // throws ArrayIndexOutOfBoundsException.
        return materials[index].getImageResId();
    }
}
