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
#define FULL 10000            /* can fullness is kept in 1/10000 */
#define FILL_STEP 200         /* fullness one piece adds to a Normal can; bigger cans take less */
#define SWEEP_DISTANCE 40.0f  /* pixels a touch moves to sweep up one piece */
#define EXP_PER_PIECE 10
#define BONUS_SECONDS 60      /* bonus time a level-up starts */
#define START_GEM 100

typedef struct {
    /* saved in engine_state.txt */
    int point;
    int gem;
    int level;
    int exp;                  /* total experience; the next level needs next_level_exp() */
    int fullness;             /* 0..FULL */
    int can_type;             /* 0 Normal, 1 Big, 2 XL, 3 Huge */
    int stage;                /* 0 DefaultRoom, 1 PoikoRoom, 2 Garden */
    int bonus_time;           /* seconds left, -1 = no bonus time */
    int used_zdrink;
    int used_drop;
    int items[ITEM_COUNT];    /* own count by item code */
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
    { "exp", &engine.exp }, { "fullness", &engine.fullness }, { "can_type", &engine.can_type },
    { "stage", &engine.stage }, { "bonus_time", &engine.bonus_time },
    { "used_zdrink", &engine.used_zdrink }, { "used_drop", &engine.used_drop },
};
#define SAVED_FIELD_COUNT (int)(sizeof(saved_fields) / sizeof(saved_fields[0]))

/* ---- reports to JniBridge's private static methods ---- */

enum {
    EV_GAME_READY, EV_GAUGE, EV_GEM, EV_POINT_EFFECT, EV_GET_EFFECT, EV_COMBO, EV_BROKEN_BROOM,
    EV_BROKEN_CAN, EV_LEVEL, EV_ROOM_SECRET, EV_JIROKICHI_BONUS, EV_JIROKICHI_MODE, EV_SHOW_SAVE,
    EV_HIDE_SAVE, EV_MESSAGE, EV_SYNTHESIS, EV_ROOM, EV_BONUS_TIME, EV_POINT, EV_COUNT
};

static const char *const event_methods[EV_COUNT][2] = {
    { "onGameReady", "()V" }, { "updateGauge", "(D)V" }, { "setGemCount", "(I)V" },
    { "showPointEffect", "(I)V" }, { "showGetEffect", "(I)V" }, { "showCombo", "(II)V" },
    { "showBrokenBroom", "(I)V" }, { "showBrokenGarbageCan", "()V" }, { "updateLevel", "(I)V" },
    { "useRoomSecret", "(I)V" }, { "receiveJirokichiBonus", "(I)V" }, { "setJirokichiMode", "(Z)V" },
    { "showSaveData", "(IILjava/lang/String;II)V" }, { "hideSaveData", "()V" },
    { "onMessage", "(Ljava/lang/String;)V" }, { "showSynthesisSuccess", "(I)V" },
    { "changeRoomBackground", "(I)V" }, { "updateBonusTime", "(I)V" }, { "updatePoint", "(I)V" },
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
    int i;
    if (f == NULL)
        return;
    while (fgets(line, sizeof(line), f) != NULL) {
        char *value = strchr(line, '=');
        if (value == NULL)
            continue;
        *value++ = '\0';
        if (strcmp(line, "items") == 0) {
            for (i = 0; i < ITEM_COUNT; i++) {
                char *end;
                long n = strtol(value, &end, 10);
                if (end == value)
                    break;
                engine.items[i] = (int)n;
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

static void save(void)
{
    FILE *f;
    int i;
    if (state_path[0] == '\0' || (f = fopen(state_path, "w")) == NULL)
        return;
    for (i = 0; i < SAVED_FIELD_COUNT; i++)
        fprintf(f, "%s=%d\n", saved_fields[i].key, *saved_fields[i].field);
    fputs("items=", f);
    for (i = 0; i < ITEM_COUNT; i++)
        fprintf(f, i == 0 ? "%d" : " %d", engine.items[i]);
    fputc('\n', f);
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

/* One piece of garbage swept up by a touch move. */
static void sweep(JNIEnv *env)
{
    int rate = 100, gain;
    if (engine.fullness >= FULL)
        return;    /* a broken can takes nothing until the next touch replaces it */

    engine.sweeps++;
    if (engine.sweeps >= 3) {
        rate = 100 + 10 * (engine.sweeps - 2);
        if (rate > 200)
            rate = 200;
        report(env, EV_COMBO, engine.sweeps, rate);
    }
    gain = (10 + engine.level) * rate / 100 * (is_bonus_time() ? 2 : 1);
    engine.point += gain;
    engine.exp += EXP_PER_PIECE;
    engine.fullness += FILL_STEP / (engine.can_type + 1);
    if (engine.fullness > FULL)
        engine.fullness = FULL;

    while (engine.level < MAX_LEVEL && engine.exp >= next_level_exp(engine.level)) {
        engine.level++;
        engine.bonus_time = BONUS_SECONDS;
        report(env, EV_LEVEL, engine.level);
        report(env, EV_BONUS_TIME, engine.bonus_time);
    }
    save();
    report(env, EV_POINT_EFFECT, gain);
    report(env, EV_POINT, engine.point);
    report(env, EV_GAUGE, fullness_rate());
    if (engine.fullness >= FULL)
        report(env, EV_BROKEN_CAN);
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
        engine.fullness = 0;    /* the broken can is replaced by an empty one */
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
    return engine.can_type;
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

JNIEXPORT jboolean JNICALL Java_app_jni_JniBridge_nativeIsUsedZDrink(JNIEnv *env, jclass cls)
{
    return engine.used_zdrink ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_app_jni_JniBridge_nativeIsUsedDrop(JNIEnv *env, jclass cls)
{
    return engine.used_drop ? JNI_TRUE : JNI_FALSE;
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
