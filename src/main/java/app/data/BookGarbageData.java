/*
 * Wraps one GarbageId for the picture book and synthesis screens. Only the kind is stored, so an
 * instance never holds stale state. Equality and hash use the GarbageId alone, so list lookups
 * match instances built at different times.
 */
package app.data;

import app.define.GarbageId;
import app.jni.JniBridge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 図鑑に載るゴミ1つ分のデータです. Its states are read from the engine on each call.
 */
public class BookGarbageData implements Serializable {

    private final GarbageId garbageId;

    public BookGarbageData(GarbageId garbageId) {
        this.garbageId = garbageId;
    }

    /** 全種類のゴミ (ID順). */
    public static List<BookGarbageData> getList() {
        List<BookGarbageData> list = new ArrayList<>();
        // Builds one entry per GarbageId in declaration order, 15 in all.
        for (GarbageId garbage : GarbageId.values()) {
            list.add(new BookGarbageData(garbage));
        }
        return list;
    }

    public GarbageId getGarbageId() {
        return garbageId;
    }

    /** 今は合成に使えない: 材料にならない種類か、1つも持っていない. */
    public boolean isExcluded() {
        // The check short-circuits: a kind flagged excluded, such as Dust, never reaches the
        // native count. Crumbs with a count of 0 is also excluded.
        return garbageId.isExcluded() || JniBridge.nativeGetGarbageCount(garbageId.getId()) <= 0;
    }

    /** まだ一度も手に入れていない. */
    public boolean isUnopened() {
        return !JniBridge.nativeIsGarbageOpened(garbageId.getId());
    }

    public boolean isColored() {
        return garbageId.isColored();
    }

    /** 手に入れてから図鑑でまだ見ていない. */
    public boolean isNew() {
        return JniBridge.nativeIsGarbageNew(garbageId.getId());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BookGarbageData && ((BookGarbageData) o).garbageId == garbageId;
    }

    @Override
    public int hashCode() {
        return garbageId.hashCode();
    }
}
