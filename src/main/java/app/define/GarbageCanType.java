/*
 * Turns the engine's can type int into a size. The scan in fromId maps anything outside 0 to 3,
 * such as 4 or -1, to Normal.
 */
package app.define;

/**
 * ゴミ箱の大きさ. The id is the engine's can type (JniBridge.nativeGetCurrentGarbageCanType).
 */
public enum GarbageCanType {
    Normal(0),
    Big(1),
    XL(2),
    Huge(3);

    private final int id;

    GarbageCanType(int id) {
        this.id = id;
    }

    /**
     * エンジンの値から取得. 知らない値は Normal.
     */
    public static GarbageCanType fromId(int id) {
        for (GarbageCanType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return Normal;
    }
}
