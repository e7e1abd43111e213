/* Stands in for the game's native engine libAppModule: it keeps the game state and applies simple sweep rules, and draws nothing. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_LEVEL 50
#define ITEM_COUNT 64
#define GARBAGE_COUNT 15      /* kinds of app.define.GarbageId */
#define FLOOR_KINDS 9         /* kinds 0..8 lie on the floor; 9..14 come only from synthesis */
#define FULL 10000            /* can fullness is kept in 1/10000 */
#define FILL_STEP 200         /* fullness one piece adds to a Normal can; bigger cans take less */
#define SWEEP_DISTANCE 40.0f  /* pixels a touch moves to sweep up one piece */
#define EXP_PER_PIECE 10
#define BONUS_SECONDS 60      /* bonus time a level-up starts */
#define Z_DRINK_SECONDS 180   /* bonus time a Z drink starts */
#define DROP_SECONDS 90       /* bonus time a drop starts */
#define START_GEM 100
#define BROOM_LIFE 400        /* wear at which the broom breaks; a piece wears it by 2 (1 while OTON helps) */
#define BROKEN_BROOM_RATE 50  /* percent of the points a broken broom still sweeps up */
#define BATTERY_PIECES 100    /* pieces a battery keeps the broom from wearing */
#define JIROKICHI_EVERY 150   /* pieces between jirokichi's visits */
#define JIROKICHI_PIECES 20   /* pieces a visit lasts */
#define SAVE_EVERY 50         /* pieces between save requests */

/* item codes: app.define.ItemCode */
enum {
    IT_Z_DRINK, IT_DROP, IT_BATTERY, IT_AUTO_BRROM, IT_POIKO, IT_OTON, IT_KOTATSU,
    IT_POIKO_ROOM_KEY, IT_GARDEN_KEY, IT_DUSTBOX_MIDDLE, IT_DUSTBOX_MIDDLE_POIKO, IT_DUSTBOX_BIG,
    IT_DUSTBOX_BIG_POIKO, IT_GARBAGE_CAN_XL, IT_GARBAGE_CAN_XL_ROOM,
    IT_BOOK_OF_SECRETS1, IT_ROOM_SECRET1 = IT_BOOK_OF_SECRETS1 + 6, IT_TICKET = IT_ROOM_SECRET1 + 6
};

/* app.define.StageType and app.define.GarbageCanType */
enum { STAGE_DEFAULT_ROOM, STAGE_POIKO_ROOM, STAGE_GARDEN, STAGE_COUNT };
enum { CAN_NORMAL, CAN_BIG, CAN_XL, CAN_HUGE };

/* The cans each room can be given, by can type Big, XL, Huge. Big and XL are kept once bought;
   Huge ones are spares, one used up each time a full Huge can is replaced. */
static const int room_cans[2][3] = {
    { IT_DUSTBOX_MIDDLE, IT_DUSTBOX_BIG, IT_GARBAGE_CAN_XL },                  /* DefaultRoom */
    { IT_DUSTBOX_MIDDLE_POIKO, IT_DUSTBOX_BIG_POIKO, IT_GARBAGE_CAN_XL_ROOM },  /* PoikoRoom */
};

/* Synthesis: three kinds (ascending ids) make one. app.data.RecipeData lists the same recipes. */
static const struct { int materials[3]; int result; } recipes[] = {
    { { 2, 3, 4 }, 9 },      /* PaperBall, Tissue, CandyWrapper -> Newspaper */
    { { 1, 2, 5 }, 9 },      /* Crumbs, PaperBall, BananaPeel -> Newspaper */
    { { 3, 5, 6 }, 10 },     /* Tissue, BananaPeel, Bottlecap -> OldSock */
    { { 2, 4, 9 }, 11 },     /* PaperBall, CandyWrapper, Newspaper -> Magazine */
    { { 1, 3, 9 }, 11 },     /* Crumbs, Tissue, Newspaper -> Magazine */
    { { 5, 7, 10 }, 12 },    /* BananaPeel, EmptyCan, OldSock -> OldShoe */
    { { 6, 7, 8 }, 13 },     /* Bottlecap, EmptyCan, PetBottle -> BrokenUmbrella */
    { { 11, 12, 13 }, 14 },  /* Magazine, OldShoe, BrokenUmbrella -> OldRadio */
};
#define RECIPE_COUNT (int)(sizeof(recipes) / sizeof(recipes[0]))

typedef struct {
    /* saved in engine_state.txt */
    int point;
    int gem;
    int level;
    int exp;                  /* total experience; the next level needs next_level_exp() */
    int fullness;             /* 0..FULL */
    int stage;                /* 0 DefaultRoom, 1 PoikoRoom, 2 Garden */
    int bonus_time;           /* seconds left, -1 = no bonus time */
    int used_zdrink;          /* day (yyyymmdd) a Z drink was last used */
    int used_drop;            /* day (yyyymmdd) a drop was last used */
    int pieces;               /* pieces swept up in all */
    int broom_wear;           /* 0..BROOM_LIFE */
    int battery;              /* pieces the broom still sweeps without wear */
    int jirokichi;            /* pieces left in jirokichi's visit, 0 = no visit */
    int jirokichi_points;     /* points swept up during the visit */
    int items[ITEM_COUNT];    /* own count by item code */
    int in_use[ITEM_COUNT];   /* kept items (POIKO, OTON, KOTATSU) put out in the room */
    int garbage[GARBAGE_COUNT];        /* own count by garbage id */
    int garbage_opened[GARBAGE_COUNT]; /* ever had one */
    int garbage_new[GARBAGE_COUNT];    /* got one and not looked at it yet */
    /* fixed */
    int garbage_bonus[GARBAGE_COUNT];
    /* runtime only */
    int loop_running;
    int active;               /* cleared by pause, set when the loop starts or a capture closes */
    int touching;
    int sweeps;               /* sweeps in the current touch (combo count) */
    float last_x, last_y;
    time_t last_tick;
} Engine;

static Engine engine;
static char files_dir[1024];
static char state_path[1100];

static const struct { const char *key; int *field; } saved_fields[] = {
    { "point", &engine.point }, { "gem", &engine.gem }, { "level", &engine.level },
    { "exp", &engine.exp }, { "fullness", &engine.fullness },
    { "stage", &engine.stage }, { "bonus_time", &engine.bonus_time },
    { "used_zdrink", &engine.used_zdrink }, { "used_drop", &engine.used_drop },
    { "pieces", &engine.pieces }, { "broom_wear", &engine.broom_wear }, { "battery", &engine.battery },
    { "jirokichi", &engine.jirokichi }, { "jirokichi_points", &engine.jirokichi_points },
};
#define SAVED_FIELD_COUNT (int)(sizeof(saved_fields) / sizeof(saved_fields[0]))

/* saved as "key=n n n ..." */
static const struct { const char *key; int *values; int count; } saved_lists[] = {
    { "items", engine.items, ITEM_COUNT }, { "items_in_use", engine.in_use, ITEM_COUNT },
    { "garbage", engine.garbage, GARBAGE_COUNT }, { "garbage_opened", engine.garbage_opened, GARBAGE_COUNT },
    { "garbage_new", engine.garbage_new, GARBAGE_COUNT },
};
#define SAVED_LIST_COUNT (int)(sizeof(saved_lists) / sizeof(saved_lists[0]))

/* ---- reports to JniBridge's private static methods ---- */

enum {
    EV_GAME_READY, EV_GAUGE, EV_GEM, EV_POINT_EFFECT, EV_GET_EFFECT, EV_COMBO, EV_BROKEN_BROOM,
    EV_BROKEN_CAN, EV_LEVEL, EV_ROOM_SECRET, EV_JIROKICHI_BONUS, EV_JIROKICHI_MODE, EV_SHOW_SAVE,
    EV_HIDE_SAVE, EV_MESSAGE, EV_SYNTHESIS, EV_ROOM, EV_BONUS_TIME, EV_POINT, EV_SAVE_REQUEST, EV_COUNT
};

static const char *const event_methods[EV_COUNT][2] = {
    { "onGameReady", "()V" }, { "updateGauge", "(D)V" }, { "setGemCount", "(I)V" },
    { "showPointEffect", "(I)V" }, { "showGetEffect", "(I)V" }, { "showCombo", "(II)V" },
    { "showBrokenBroom", "(I)V" }, { "showBrokenGarbageCan", "()V" }, { "updateLevel", "(I)V" },
    { "useRoomSecret", "(I)V" }, { "receiveJirokichiBonus", "(I)V" }, { "setJirokichiMode", "(Z)V" },
    { "showSaveData", "(IILjava/lang/String;II)V" }, { "hideSaveData", "()V" },
    { "onMessage", "(Ljava/lang/String;)V" }, { "showSynthesisSuccess", "(I)V" },
    { "changeRoomBackground", "(I)V" }, { "updateBonusTime", "(I)V" }, { "updatePoint", "(I)V" },
    { "requestSave", "(IIILjava/lang/String;)V" },
};

static jclass bridge_class;
static jmethodID event_ids[EV_COUNT];

static void bind(JNIEnv *env, jclass cls)
{
    int i;
    if (bridge_class != NULL)
        (*env)->DeleteGlobalRef(env, bridge_class);
    bridge_class = (*env)->NewGlobalRef(env, cls);
    for (i = 0; i < EV_COUNT; i++)
        event_ids[i] = (*env)->GetStaticMethodID(env, bridge_class, event_methods[i][0], event_methods[i][1]);
}

/* Calls JniBridge on the calling thread; JniBridge posts it on to the main thread. */
static void report(JNIEnv *env, int event, ...)
{
    va_list args;
    if (bridge_class == NULL || event_ids[event] == NULL)
        return;
    va_start(args, event);
    (*env)->CallStaticVoidMethodV(env, bridge_class, event_ids[event], args);
    va_end(args);
}

/* ---- state ---- */

static int next_level_exp(int level)
{
    if (level >= MAX_LEVEL)
        level = MAX_LEVEL - 1;
    return 50 * level * (level + 1) / 2;
}

static void reset(void)
{
    int i;
    memset(&engine, 0, sizeof(engine));
    engine.gem = START_GEM;
    engine.level = 1;
    engine.bonus_time = -1;
    for (i = 0; i < GARBAGE_COUNT; i++)
        engine.garbage_bonus[i] = 10 * (i + 1);
    engine.last_tick = time(NULL);
}

static void load(void)
{
    char line[1024];
    FILE *f = fopen(state_path, "r");
    int i, j;
    if (f == NULL)
        return;
    while (fgets(line, sizeof(line), f) != NULL) {
        char *value = strchr(line, '=');
        if (value == NULL)
            continue;
        *value++ = '\0';
        for (i = 0; i < SAVED_LIST_COUNT; i++) {
            if (strcmp(line, saved_lists[i].key) != 0)
                continue;
            for (j = 0; j < saved_lists[i].count; j++) {
                char *end;
                long n = strtol(value, &end, 10);
                if (end == value)
                    break;
                saved_lists[i].values[j] = (int)n;
                value = end;
            }
        }
        for (i = 0; i < SAVED_FIELD_COUNT; i++) {
            if (strcmp(line, saved_fields[i].key) == 0)
                *saved_fields[i].field = atoi(value);
        }
    }
    fclose(f);
}

/* "n n n ..." */
static void format_list(char *out, size_t size, const int *values, int count)
{
    size_t used = 0;
    int i;
    out[0] = '\0';
    for (i = 0; i < count && used < size; i++)
        used += snprintf(out + used, size - used, i == 0 ? "%d" : " %d", values[i]);
}

static void save(void)
{
    char list[ITEM_COUNT * 12];
    FILE *f;
    int i;
    if (state_path[0] == '\0' || (f = fopen(state_path, "w")) == NULL)
        return;
    for (i = 0; i < SAVED_FIELD_COUNT; i++)
        fprintf(f, "%s=%d\n", saved_fields[i].key, *saved_fields[i].field);
    for (i = 0; i < SAVED_LIST_COUNT; i++) {
        format_list(list, sizeof(list), saved_lists[i].values, saved_lists[i].count);
        fprintf(f, "%s=%s\n", saved_lists[i].key, list);
    }
    fclose(f);
}

static double fullness_rate(void)
{
    return engine.fullness / (double)FULL;
}

static int is_bonus_time(void)
{
    return engine.bonus_time > 0;
}

static int today(void)
{
    time_t now = time(NULL);
    struct tm local;
    localtime_r(&now, &local);
    return (local.tm_year + 1900) * 10000 + (local.tm_mon + 1) * 100 + local.tm_mday;
}

static int is_room(int stage)
{
    return stage == STAGE_DEFAULT_ROOM || stage == STAGE_POIKO_ROOM;
}

/* The garden has one big can; a room has its biggest can bought. */
static int can_type(void)
{
    int type;
    if (!is_room(engine.stage))
        return CAN_HUGE;
    for (type = CAN_HUGE; type > CAN_NORMAL; type--) {
        if (engine.items[room_cans[engine.stage][type - 1]] > 0)
            return type;
    }
    return CAN_NORMAL;
}

/* DefaultRoom is always open; the other stages open with their keys. */
static int is_unlocked(int stage)
{
    switch (stage) {
    case STAGE_DEFAULT_ROOM:
        return 1;
    case STAGE_POIKO_ROOM:
        return engine.items[IT_POIKO_ROOM_KEY] > 0;
    case STAGE_GARDEN:
        return engine.items[IT_GARDEN_KEY] > 0;
    default:
        return 0;
    }
}

static int is_broom_broken(void)
{
    return engine.broom_wear >= BROOM_LIFE;
}

/* Counts bonus time down by the seconds since the last tick. */
static void tick(JNIEnv *env)
{
    time_t now = time(NULL);
    int elapsed = (int)(now - engine.last_tick);
    engine.last_tick = now;
    if (engine.bonus_time < 0 || elapsed <= 0)
        return;
    engine.bonus_time = engine.bonus_time > elapsed ? engine.bonus_time - elapsed : -1;
    save();
    report(env, EV_BONUS_TIME, engine.bonus_time);
}

static void start_loop(JNIEnv *env)
{
    engine.loop_running = 1;
    engine.active = 1;
    report(env, EV_GAME_READY);
}

/* Shows the save mark and hands the status to JniBridge.requestSave. */
static void request_save(JNIEnv *env)
{
    char when[32], items[ITEM_COUNT * 12];
    time_t now = time(NULL);
    struct tm local;
    jstring jwhen, jitems;
    int opened = 0, unlocked = 0, i;

    for (i = 0; i < GARBAGE_COUNT; i++)
        opened += engine.garbage_opened[i];
    for (i = 0; i < STAGE_COUNT; i++)
        unlocked += is_unlocked(i);
    localtime_r(&now, &local);
    strftime(when, sizeof(when), "%Y/%m/%d %H:%M", &local);
    format_list(items, sizeof(items), engine.items, ITEM_COUNT);

    jwhen = (*env)->NewStringUTF(env, when);
    jitems = (*env)->NewStringUTF(env, items);
    report(env, EV_SHOW_SAVE, opened, unlocked, jwhen, engine.level, engine.gem);
    report(env, EV_SAVE_REQUEST, engine.point, engine.gem, engine.level, jitems);
    (*env)->DeleteLocalRef(env, jwhen);
    (*env)->DeleteLocalRef(env, jitems);
}

/* One more of a garbage kind; a kind had for the first time is opened and new. */
static void add_garbage(int id)
{
    engine.garbage[id]++;
    if (!engine.garbage_opened[id]) {
        engine.garbage_opened[id] = 1;
        engine.garbage_new[id] = 1;
    }
}

/* Points for one piece: level and combo, doubled in bonus time, half again with the kotatsu out,
   cut by a broken broom. */
static int piece_points(int combo_rate)
{
    int gain = (10 + engine.level) * combo_rate / 100;
    if (is_bonus_time())
        gain *= 2;
    if (engine.in_use[IT_KOTATSU])
        gain = gain * 3 / 2;
    if (is_broom_broken())
        gain = gain * BROKEN_BROOM_RATE / 100;
    return gain;
}

/* A battery spares the broom; otherwise it wears, half as fast while OTON helps. */
static void wear_broom(JNIEnv *env)
{
    if (engine.battery > 0) {
        engine.battery--;
        return;
    }
    if (is_broom_broken())
        return;
    engine.broom_wear += engine.in_use[IT_OTON] ? 1 : 2;
    if (is_broom_broken())
        report(env, EV_BROKEN_BROOM, BROKEN_BROOM_RATE);
}

/* Jirokichi comes every JIROKICHI_EVERY pieces and stays JIROKICHI_PIECES pieces;
   his bonus is a tenth of the points swept up meanwhile. */
static void jirokichi_piece(JNIEnv *env, int gain)
{
    if (engine.jirokichi > 0) {
        engine.jirokichi_points += gain;
        if (--engine.jirokichi == 0) {
            report(env, EV_JIROKICHI_MODE, JNI_FALSE);
            report(env, EV_JIROKICHI_BONUS, engine.jirokichi_points / 10);
            engine.jirokichi_points = 0;
        }
    } else if (engine.pieces % JIROKICHI_EVERY == 0) {
        engine.jirokichi = JIROKICHI_PIECES;
        report(env, EV_JIROKICHI_MODE, JNI_TRUE);
    }
}

/* One piece of garbage swept up by a touch move. */
static void sweep(JNIEnv *env)
{
    int rate = 100, gain, level_up = 0, kinds;
    if (engine.fullness >= FULL)
        return;    /* a broken can takes nothing until the next touch replaces it */

    engine.sweeps++;
    if (engine.sweeps >= 3) {
        rate = 100 + 10 * (engine.sweeps - 2);
        if (rate > 200)
            rate = 200;
        report(env, EV_COMBO, engine.sweeps, rate);
    }
    engine.pieces++;
    gain = piece_points(rate);
    engine.point += gain;
    engine.exp += EXP_PER_PIECE * (engine.in_use[IT_POIKO] ? 2 : 1);    /* Poiko out doubles experience */
    engine.fullness += FILL_STEP / (can_type() + 1);
    if (engine.fullness > FULL)
        engine.fullness = FULL;

    /* the floor holds more kinds as the level rises; the pieces take turns among them */
    kinds = engine.level + 2 < FLOOR_KINDS ? engine.level + 2 : FLOOR_KINDS;
    add_garbage(engine.pieces % kinds);
    wear_broom(env);

    while (engine.level < MAX_LEVEL && engine.exp >= next_level_exp(engine.level)) {
        engine.level++;
        engine.bonus_time = BONUS_SECONDS;
        level_up = 1;
        report(env, EV_LEVEL, engine.level);
        report(env, EV_BONUS_TIME, engine.bonus_time);
    }
    jirokichi_piece(env, gain);
    save();
    report(env, EV_POINT_EFFECT, gain);
    report(env, EV_POINT, engine.point);
    report(env, EV_GAUGE, fullness_rate());
    if (engine.fullness >= FULL)
        report(env, EV_BROKEN_CAN);
    if (level_up || engine.pieces % SAVE_EVERY == 0)
        request_save(env);
}

/* ---- natives of app.jni.JniBridge ---- */

JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativeInit(JNIEnv *env, jclass cls, jstring dir)
{
    const char *path = (*env)->GetStringUTFChars(env, dir, NULL);
    bind(env, cls);
    /* another files dir is another player: start from defaults; the same dir only reloads */
    if (strcmp(path, files_dir) != 0) {
        reset();
        snprintf(files_dir, sizeof(files_dir), "%s", path);
        snprintf(state_path, sizeof(state_path), "%s/engine_state.txt", files_dir);
    }
    (*env)->ReleaseStringUTFChars(env, dir, path);
    load();
}

JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativeOnAppResumed(JNIEnv *env, jclass cls)
{
    engine.last_tick = time(NULL);    /* time spent stopped does not count */
}

JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativeOnAppStopped(JNIEnv *env, jclass cls)
{
    tick(env);
    engine.loop_running = 0;
    engine.touching = 0;
    save();
}

JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativeCheckUpdate(JNIEnv *env, jclass cls)
{
    start_loop(env);
}

JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativeRebuild(JNIEnv *env, jclass cls)
{
    start_loop(env);
}

JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativeClearView(JNIEnv *env, jclass cls)
{
    engine.touching = 0;
}

JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativePause(JNIEnv *env, jclass cls)
{
    engine.active = 0;
    engine.touching = 0;
}

JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativeStopLoop(JNIEnv *env, jclass cls)
{
    engine.loop_running = 0;
}

JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativeOnCaptureClosed(JNIEnv *env, jclass cls)
{
    engine.active = 1;
}

JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativeTouchDown(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    if (!engine.loop_running || !engine.active)
        return;
    engine.touching = 1;
    engine.sweeps = 0;
    engine.last_x = x;
    engine.last_y = y;
    if (engine.fullness >= FULL) {
        /* the broken can is replaced by an empty one; a Huge can was a spare and is used up */
        if (can_type() == CAN_HUGE && is_room(engine.stage))
            engine.items[room_cans[engine.stage][CAN_HUGE - 1]]--;
        engine.fullness = 0;
        save();
        report(env, EV_GAUGE, fullness_rate());
    }
}

JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativeTouchMove(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    float dx = x - engine.last_x, dy = y - engine.last_y;
    if (!engine.touching || dx * dx + dy * dy < SWEEP_DISTANCE * SWEEP_DISTANCE)
        return;
    engine.last_x = x;
    engine.last_y = y;
    sweep(env);
}

JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativeTouchUp(JNIEnv *env, jclass cls)
{
    if (engine.touching && engine.sweeps > 0)
        report(env, EV_GET_EFFECT, engine.sweeps);
    engine.touching = 0;
}

JNIEXPORT jdouble JNICALL Java_app_jni_JniBridge_nativeGetFullness(JNIEnv *env, jclass cls)
{
    return fullness_rate();
}

JNIEXPORT jint JNICALL Java_app_jni_JniBridge_nativeGetGem(JNIEnv *env, jclass cls)
{
    return engine.gem;
}

JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativeAddGem(JNIEnv *env, jclass cls, jint gem)
{
    engine.gem += gem;
    if (engine.gem < 0)
        engine.gem = 0;
    save();
    report(env, EV_GEM, engine.gem);
}

JNIEXPORT jint JNICALL Java_app_jni_JniBridge_nativeGetLevel(JNIEnv *env, jclass cls)
{
    return engine.level;
}

JNIEXPORT jint JNICALL Java_app_jni_JniBridge_nativeGetMaxLevel(JNIEnv *env, jclass cls)
{
    return MAX_LEVEL;
}

JNIEXPORT jint JNICALL Java_app_jni_JniBridge_nativeGetPoint(JNIEnv *env, jclass cls)
{
    return engine.point;
}

JNIEXPORT jint JNICALL Java_app_jni_JniBridge_nativeGetCurrentGarbageCanType(JNIEnv *env, jclass cls)
{
    return can_type();
}

JNIEXPORT jint JNICALL Java_app_jni_JniBridge_nativeGetCurrentStage(JNIEnv *env, jclass cls)
{
    return engine.stage;
}

JNIEXPORT jint JNICALL Java_app_jni_JniBridge_nativeGetExperiencePoint(JNIEnv *env, jclass cls)
{
    return engine.exp;
}

JNIEXPORT jint JNICALL Java_app_jni_JniBridge_nativeGetNextLevelRequiredPoint(JNIEnv *env, jclass cls)
{
    return next_level_exp(engine.level);
}

JNIEXPORT jint JNICALL Java_app_jni_JniBridge_nativeGetGarbageBonus(JNIEnv *env, jclass cls, jint id)
{
    return (id >= 0 && id < GARBAGE_COUNT) ? engine.garbage_bonus[id] : 0;
}

JNIEXPORT jint JNICALL Java_app_jni_JniBridge_nativeGetItemOwnCount(JNIEnv *env, jclass cls, jint code)
{
    return (code >= 0 && code < ITEM_COUNT) ? engine.items[code] : 0;
}

JNIEXPORT jboolean JNICALL Java_app_jni_JniBridge_nativeIsBonusTime(JNIEnv *env, jclass cls)
{
    return is_bonus_time() ? JNI_TRUE : JNI_FALSE;
}

/* A Z drink or a drop counts as used on the day it was used. */
JNIEXPORT jboolean JNICALL Java_app_jni_JniBridge_nativeIsUsedZDrink(JNIEnv *env, jclass cls)
{
    return engine.used_zdrink == today() ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_app_jni_JniBridge_nativeIsUsedDrop(JNIEnv *env, jclass cls)
{
    return engine.used_drop == today() ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_app_jni_JniBridge_nativeIsGameActive(JNIEnv *env, jclass cls)
{
    return (engine.loop_running && engine.active) ? JNI_TRUE : JNI_FALSE;
}

/* 1: a fresh start, the whole status is reported; 0: a clock tick. */
JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativeOnCheckTime(JNIEnv *env, jclass cls, jint start)
{
    if (!start) {
        tick(env);
        return;
    }
    engine.last_tick = time(NULL);
    report(env, EV_POINT, engine.point);
    report(env, EV_GEM, engine.gem);
    report(env, EV_LEVEL, engine.level);
    report(env, EV_GAUGE, fullness_rate());
    report(env, EV_BONUS_TIME, engine.bonus_time);
    if (engine.jirokichi > 0)
        report(env, EV_JIROKICHI_MODE, JNI_TRUE);
}

JNIEXPORT jstring JNICALL Java_app_jni_JniBridge_nativeGetCurrentDate(JNIEnv *env, jclass cls)
{
    char date[16];
    time_t now = time(NULL);
    struct tm local;
    localtime_r(&now, &local);
    strftime(date, sizeof(date), "%Y%m%d", &local);
    return (*env)->NewStringUTF(env, date);
}

static int is_item(int code)
{
    return code >= 0 && code < ITEM_COUNT;
}

static int is_garbage(int id)
{
    return id >= 0 && id < GARBAGE_COUNT;
}

/* Uses one owned item. Drinks, broom items and room secrets are used up; POIKO, OTON and KOTATSU
   are kept and go out into the room or back. Keys, books, cans and tickets work by being owned. */
JNIEXPORT jboolean JNICALL Java_app_jni_JniBridge_nativeUseItem(JNIEnv *env, jclass cls, jint code)
{
    if (!is_item(code) || engine.items[code] <= 0)
        return JNI_FALSE;
    switch (code) {
    case IT_Z_DRINK:
    case IT_DROP:
        /* one drink a day, and none during bonus time */
        if (is_bonus_time() || engine.used_zdrink == today() || engine.used_drop == today())
            return JNI_FALSE;
        if (code == IT_Z_DRINK)
            engine.used_zdrink = today();
        else
            engine.used_drop = today();
        engine.bonus_time = code == IT_Z_DRINK ? Z_DRINK_SECONDS : DROP_SECONDS;
        report(env, EV_BONUS_TIME, engine.bonus_time);
        break;
    case IT_AUTO_BRROM:
        engine.broom_wear = 0;
        break;
    case IT_BATTERY:
        engine.battery += BATTERY_PIECES;
        break;
    case IT_POIKO:
    case IT_OTON:
    case IT_KOTATSU:
        engine.in_use[code] = !engine.in_use[code];
        save();
        return JNI_TRUE;
    default:
        if (code < IT_ROOM_SECRET1 || code >= IT_ROOM_SECRET1 + 6)
            return JNI_FALSE;
        report(env, EV_ROOM_SECRET, code - IT_ROOM_SECRET1);
        break;
    }
    engine.items[code]--;
    save();
    return JNI_TRUE;
}

/* Buys one item for price gems. Owning a key opens its stage and owning a can changes the room's
   can; Poiko comes with her room's key. */
JNIEXPORT jboolean JNICALL Java_app_jni_JniBridge_nativeBuyItem(JNIEnv *env, jclass cls, jint code, jint price)
{
    if (!is_item(code) || price < 0 || engine.gem < price)
        return JNI_FALSE;
    engine.gem -= price;
    engine.items[code]++;
    if (code == IT_POIKO_ROOM_KEY)
        engine.items[IT_POIKO] = 1;
    save();
    report(env, EV_GEM, engine.gem);
    report(env, EV_GAUGE, fullness_rate());
    return JNI_TRUE;
}

static int compare_ints(const void *a, const void *b)
{
    return *(const int *)a - *(const int *)b;
}

/* Three owned kinds that a recipe lists become its result, in any order. */
JNIEXPORT jint JNICALL Java_app_jni_JniBridge_nativeSynthesize(JNIEnv *env, jclass cls, jint g1, jint g2, jint g3)
{
    int kinds[3] = { g1, g2, g3 }, i, r, result;
    qsort(kinds, 3, sizeof(int), compare_ints);    /* ascending, as the recipes are written */
    for (r = 0; r < RECIPE_COUNT; r++) {
        if (memcmp(recipes[r].materials, kinds, sizeof(kinds)) == 0)
            break;
    }
    if (r == RECIPE_COUNT)
        return -1;
    for (i = 0; i < 3; i++) {
        if (engine.garbage[kinds[i]] <= 0)
            return -1;
    }
    for (i = 0; i < 3; i++)
        engine.garbage[kinds[i]]--;
    result = recipes[r].result;
    add_garbage(result);
    engine.garbage_new[result] = 1;
    save();
    report(env, EV_SYNTHESIS, result);
    return result;
}

JNIEXPORT jint JNICALL Java_app_jni_JniBridge_nativeGetGarbageCount(JNIEnv *env, jclass cls, jint id)
{
    return is_garbage(id) ? engine.garbage[id] : 0;
}

JNIEXPORT jboolean JNICALL Java_app_jni_JniBridge_nativeIsGarbageOpened(JNIEnv *env, jclass cls, jint id)
{
    return is_garbage(id) && engine.garbage_opened[id] ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_app_jni_JniBridge_nativeIsGarbageNew(JNIEnv *env, jclass cls, jint id)
{
    return is_garbage(id) && engine.garbage_new[id] ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativeClearGarbageNew(JNIEnv *env, jclass cls, jint id)
{
    if (!is_garbage(id))
        return;
    engine.garbage_new[id] = 0;
    save();
}

JNIEXPORT jboolean JNICALL Java_app_jni_JniBridge_nativeIsItemInUse(JNIEnv *env, jclass cls, jint code)
{
    return is_item(code) && engine.in_use[code] ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_app_jni_JniBridge_nativeChangeStage(JNIEnv *env, jclass cls, jint stage)
{
    if (!is_unlocked(stage))
        return JNI_FALSE;
    engine.stage = stage;
    save();
    report(env, EV_ROOM, engine.stage);
    report(env, EV_GAUGE, fullness_rate());
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativeOnSaveCompleted(JNIEnv *env, jclass cls)
{
    report(env, EV_HIDE_SAVE);
}

/* The stand-in draws nothing. */
JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativeOnSurfaceCreated(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativeOnSurfaceChanged(JNIEnv *env, jclass cls, jint width, jint height)
{
}

JNIEXPORT void JNICALL Java_app_jni_JniBridge_nativeOnDrawFrame(JNIEnv *env, jclass cls)
{
}
