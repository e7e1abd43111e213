package app.data;

import app.define.GarbageId;

import java.io.Serializable;

/**
 * 図鑑に載るゴミ1つ分のデータです.
 */
public class BookGarbageData implements Serializable {

    private final GarbageId garbageId;

    public BookGarbageData(GarbageId garbageId) {
        this.garbageId = garbageId;
    }

    public GarbageId getGarbageId() {
        return garbageId;
    }
}
