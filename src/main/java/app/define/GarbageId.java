/*
 * Lists every garbage kind with its engine id, image and two flags that drive display and
 * synthesis. BookGarbageData and the synthesis picker read colored to choose the closed-book
 * image, and excluded to keep a kind out of materials. RecipeData uses these constants both as
 * results and as materials.
 */
package app.define;

import com.jalmetor.gomipoi.R;

/**
 * ゴミの種類. The id is the engine's garbage id (JniBridge.nativeGetGarbageBonus, synthesis results).
 * 0..8 lie on the floor and are swept up; 9..14 are made only by synthesis and show the coloured
 * closed book in the picture book. Excluded kinds are never synthesis materials.
 */
public enum GarbageId {
    // (id, 画像, 色付きの本, 合成に使えない)
    Dust(0, R.drawable.garbage_dust, false, true),
    /**
     * Constructor arguments are id, image, coloured book and excluded. Ids here follow declaration
     * order, but fromId compares id, not ordinal.
     */
    Crumbs(1, R.drawable.garbage_crumbs, false, false),
    PaperBall(2, R.drawable.garbage_paperball, false, false),
    Tissue(3, R.drawable.garbage_tissue, false, false),
    CandyWrapper(4, R.drawable.garbage_candywrapper, false, false),
    BananaPeel(5, R.drawable.garbage_bananapeel, false, false),
    Bottlecap(6, R.drawable.garbage_bottlecap, false, false),
    EmptyCan(7, R.drawable.garbage_emptycan, false, false),
    PetBottle(8, R.drawable.garbage_petbottle, false, false),
    Newspaper(9, R.drawable.garbage_newspaper, true, false),
    OldSock(10, R.drawable.garbage_oldsock, true, false),
    Magazine(11, R.drawable.garbage_magazine, true, false),
    OldShoe(12, R.drawable.garbage_oldshoe, true, false),
    BrokenUmbrella(13, R.drawable.garbage_brokenumbrella, true, false),
    /**
     * OldRadio is a synthesis result yet excluded, so it can be made but never fed into another
     * synthesis.
     */
    OldRadio(14, R.drawable.garbage_oldradio, true, true);

    private final int id;
    private final int imageResId;
    private final boolean colored;
    private final boolean excluded;

    /**
     * Values are stored once per constant and only read through the getters.
     */
    GarbageId(int id, int imageResId, boolean colored, boolean excluded) {
        this.id = id;
        this.imageResId = imageResId;
        this.colored = colored;
        this.excluded = excluded;
    }

    /** エンジンでのゴミID. */
    public int getId() {
        return id;
    }

    /** ゴミの画像. */
    public int getImageResId() {
        return imageResId;
    }

    /** 未開封のとき色付きの本で表示するか. */
    public boolean isColored() {
        return colored;
    }

    /** 合成の材料にできないか. */
    public boolean isExcluded() {
        return excluded;
    }

    /**
     * エンジンのゴミIDから取得.
     * @return the kind, or null for an id the engine does not have
     */
    public static GarbageId fromId(int id) {
        // Scans all 15 constants. An id such as 15 returns null, so callers must handle that case.
        for (GarbageId garbage : values()) {
            if (garbage.id == id) {
                return garbage;
            }
        }
        return null;
    }
}
