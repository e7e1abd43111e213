/*
 * Snapshot of point, gem, level and item data for one save, in which only status can change.
 */
package app.data.http;

/**
 * Game data sent to the server on save.
 */
public class GomipoiGameSaveParam {

    public final int point;
    public final int gem;
    public final int level;
    // アイテムの所持数など (文字列のまま送る)
    public final String itemData;

    // 保存状態。保存に失敗したものは 0
    public int status = 1;

    public GomipoiGameSaveParam(int point, int gem, int level, String itemData) {
        this.point = point;
        this.gem = gem;
        this.level = level;
        this.itemData = itemData;
    }

    public GomipoiGameSaveParam copy() {
        GomipoiGameSaveParam param = new GomipoiGameSaveParam(point, gem, level, itemData);
        // The copy keeps status too, giving an independent object whose status can change without
        // touching the original.
        param.status = status;
        return param;
    }
}
