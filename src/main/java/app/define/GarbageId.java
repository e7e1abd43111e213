package app.define;

/**
 * ゴミの種類. The id is the engine's garbage id (JniBridge.nativeGetGarbageBonus, synthesis results).
 */
public enum GarbageId {
    Dust(0),
    Crumbs(1),
    PaperBall(2),
    Tissue(3),
    CandyWrapper(4),
    BananaPeel(5),
    Bottlecap(6),
    EmptyCan(7),
    PetBottle(8),
    Newspaper(9),
    OldSock(10),
    Magazine(11),
    OldShoe(12),
    BrokenUmbrella(13),
    OldRadio(14);

    private final int id;

    GarbageId(int id) {
        this.id = id;
    }

    /** エンジンでのゴミID. */
    public int getId() {
        return id;
    }

    /**
     * エンジンのゴミIDから取得.
     * @return the kind, or null for an id the engine does not have
     */
    public static GarbageId fromId(int id) {
        for (GarbageId garbage : values()) {
            if (garbage.id == id) {
                return garbage;
            }
        }
        return null;
    }
}
