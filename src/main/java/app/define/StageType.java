/*
 * Maps the engine's stage numbers 0 to 2 to the three rooms, converting both ways through getValue
 * and fromId.
 */
package app.define;

/**
 * ステージ(部屋). The value is the engine's stage number (JniBridge.nativeGetCurrentStage).
 */
public enum StageType {
    DefaultRoom(0),
    PoikoRoom(1),
    Garden(2);

    private final int value;

    StageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * エンジンの値から取得. 知らない値は DefaultRoom.
     */
    public static StageType fromId(int id) {
        // Linear scan over the constants; for example fromId(2) returns Garden, while fromId(7)
        // falls through to the default.
        for (StageType type : values()) {
            if (type.value == id) {
                return type;
            }
        }
        return DefaultRoom;
    }
}
