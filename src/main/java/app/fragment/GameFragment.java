/*
 * Runs the main game screen. An OpenGL surface draws the game and forwards touches to the native
 * engine through the activity's JniBridge. Overlay widgets sit on top of it: a fullness gauge, a
 * can icon, point wheels, gem and level text, a bonus timer and a save notice, with a footer of
 * buttons below that opens dialogs or another activity. onCreateView fills the widgets from
 * JniBridge's static native getters, and later values arrive through the JniCallback methods. The
 * fragment registers itself as the bridge callback in onResume and initStatusViews, and clears it
 * in onPause before pausing and stopping the engine loop. onClick sets a touch lock against
 * repeated taps, and onGameReady releases it.
 */
package app.fragment;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.data.BookGarbageData;
import app.data.ListItemData;
import app.data.http.GomipoiItemUseParam;
import app.data.http.GomipoiJirokichiBonusesParams;
import app.define.ChangeActivityCode;
import app.define.DialogCode;
import app.define.FragmentEventCode;
import app.define.GarbageCanType;
import app.define.GarbageId;
import app.define.ItemId;
import app.define.SeData;
import app.define.StageType;
import app.util.GemFormatter;
import app.jni.JniBridge;
import app.jni.JniCallback;
import app.message.PointMessageQueue;
import app.render.GameRenderer;
import app.sound.BgmManager;
import app.ui.button.ButtonClickBinder;
import app.view.OutlineTextView;
import app.wheel.WheelController;
import app.wheel.lib.number.NumberWheelView;

import com.jalmetor.gomipoi.R;

import common.fragment.BaseFragment;

import java.util.ArrayList;

import lib.display.DensityUtil;
import lib.opengl.GLSurfaceViewBase;
import lib.opengl.GlSupport;
import lib.view.ViewUtils;

/**
 * ゲーム画面Fragment.
 *
 */
public class GameFragment extends BaseFragment implements JniCallback, View.OnClickListener, View.OnTouchListener {

    /** エフェクトキュー. */
    private PointMessageQueue pointEffect;

    /** ゴミ箱ゲージ. */
    private View gauge;

    /** ゴミ箱枠. */
    private View gaugeFrame;

    /** ゴミ箱アイコン. */
    private ImageView iconCan;

    /** OpenGL表示View. */
    private GLSurfaceViewBase glView;

    /** 描画レンダラ. */
    private GameRenderer renderer;

    /**
     * Footer holding the buttons; setJirokichiMode hides it, and changeRoomBackground swaps its
     * background for each stage.
     */
    private View footer;

    /**
     * ゲーム画面下部に配置しているボタン群.
     */
    private Button itemButton;
    private Button synthesisButton;
    private Button lotteryButton;
    private Button pictureBookButton;
    private ImageButton menuButton;

    /**
     * jirokichiモード時への対応を切り替えるフラグ.
     */
    private boolean jirokichiMode;

    /** 所持ポイント枚数表示領域. */
    private WheelController wheelController;

    /** 所持ジェム数. */
    private OutlineTextView gemText;

    /** レベル. */
    private OutlineTextView levelText;

    /**
     * Bonus timer container: onResume hides it, and updateBonusTime shows or hides it depending on
     * the remaining time it receives.
     */
    private View bonusTimeLeftLayout;
    private OutlineTextView bonusTimeLeftText;

    /**
     * レベルMAX時に表示するアイコン.
     */
    private ImageView levelMaxIcon;

    /**
     * 撮影した画像表示用イメージ.
     */
    private ImageView captureImage;

    /**
     * 準備完了時に表示するView(未設定の場合は何もしない).
     */
    private View overlayView;

    /**
     * 保留中の表示更新を更新する必要があるかどうかのフラグ.
     */
    private boolean pendingRefresh;

    /**
     * 部屋変更回数.
     */
    private int roomChangeCount = 0;

    /**
     * Fragment名の取得.
     *  @param context
     * @return Fragment名
     */
    public static String getFragmentName(Context context) {
        return context.getString(R.string.fragment_name_game);
    }

    /**
     * インスタンス生成.
     * @return GameFragmentインスタンス
     */
    public static GameFragment newInstance() {
        // An empty Bundle is attached so that getArguments returns a non-null bundle for this
        // instance.
        GameFragment f = new GameFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /** AD配置用Container ID. */
    @Override
    protected int getAdContainerId() {
        return R.id.layoutAd;
    }

    /**
     * リソース解放.
     */
    @Override
    public void onDestroyView() {
        // The wheel controller is released and click and touch listeners are removed so the
        // destroyed views stop calling into this fragment; view fields are reassigned on the next
        // onCreateView.
        if (wheelController != null) {
            wheelController.release();
            wheelController = null;
        }
        pointEffect = null;
        renderer = null;

        if (glView != null) {
            glView.setOnTouchListener(null);
        }

        if (itemButton != null) {
            itemButton.setOnClickListener(null);
        }
        if (synthesisButton != null) {
            synthesisButton.setOnClickListener(null);
        }
        if (lotteryButton != null) {
            lotteryButton.setOnClickListener(null);
        }
        if (pictureBookButton != null) {
            pictureBookButton.setOnClickListener(null);
        }
        if (menuButton != null) {
            menuButton.setOnClickListener(null);
        }
        if (iconCan != null) {
            iconCan.setOnClickListener(null);
        }

        super.onDestroyView();
    }
    /**
     * 生成.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the activity reports a return from another screen, the update check is skipped and
        // pendingRefresh stays false; otherwise onGameReady later runs clearPending once.
        super.onCreate(savedInstanceState);

        if (getGameActivity() != null) {
            // 別Activity/Fragmentから復帰.
            if (getGameActivity().isReturning()) {
                return;
            }

            // 更新チェック.
            pendingRefresh = true;
            getGameActivity().getJniBridge().checkUpdate();
        }
    }

    /**
     * ViewCreate.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // レイアウト読み込み.
        View v = inflater.inflate(R.layout.fragment_game, container, false);

        // NullView対応.
        if (v == null) {
            // If inflation returns null, the base view is used and none of the fields below get
            // assigned.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // GLView生成(サポート外の場合は設定しない).
        glView = (GLSurfaceViewBase) v.findViewById(R.id.glView);
        if (glView != null) {
            // The GL surface is set up only on supported devices: an ES 2 context, 8 bits per RGBA
            // channel, a 16-bit depth buffer and no stencil; without support there is no renderer
            // and onTouch never receives events.
            if (GlSupport.isSupported(getAppContext())) {
                glView.setEGLContextClientVersion(2);
                // αチャンネル有効.
                glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
                renderer = new GameRenderer(getAppContext());
                glView.setRenderer(renderer);
                // タッチ操作.
                glView.setOnTouchListener(this);
            }
        }

        // エフェクトUI.
        pointEffect = new PointMessageQueue(
                getAppContext(),
                v.findViewById(R.id.layoutPointEffect)
        );

        // ゲージ操作イベント登録.
        gaugeFrame = v.findViewById(R.id.viewGaugeFrame);
        if (gaugeFrame != null) {
            // The first gauge update waits for the frame's first global layout pass, and the
            // listener removes itself so it runs once; API 16 and later use the newer remove
            // method, and older versions use the deprecated name.
            gaugeFrame.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                gaugeFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                gaugeFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            updateGauge(JniBridge.nativeGetFullness());
                        }
                    });
        }
        gauge = v.findViewById(R.id.viewGauge);

        // ゴミ箱アイコン.
        iconCan = (ImageView) v.findViewById(R.id.imageViewIconCan);
        // アイコンタップ時.
        if (iconCan != null) {
            // The can icon gets a click handler that does nothing.
            new ButtonClickBinder(iconCan, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 何もしない.
                }
            });
        }

        footer = v.findViewById(R.id.layoutFooter);

        // Button.
        itemButton = (Button) v.findViewById(R.id.buttonItem);
        // タップ時.
        if (itemButton != null) {
            // The five footer and menu buttons all route to this fragment's onClick, which
            // dispatches on the view id.
            new ButtonClickBinder(itemButton, this);
        }
        synthesisButton = (Button) v.findViewById(R.id.buttonSynthesis);
        // タップ時.
        if (synthesisButton != null) {
            new ButtonClickBinder(synthesisButton, this);
        }
        lotteryButton = (Button) v.findViewById(R.id.buttonLottery);
        // タップ時.
        if (lotteryButton != null) {
            new ButtonClickBinder(lotteryButton, this);
        }
        pictureBookButton = (Button) v.findViewById(R.id.buttonPictureBook);
        // タップ時.
        if (pictureBookButton != null) {
            new ButtonClickBinder(pictureBookButton, this);
        }
        menuButton = (ImageButton) v.findViewById(R.id.buttonMenu);
        // タップ時.
        if (menuButton != null) {
            new ButtonClickBinder(menuButton, this);
        }

        // ボーナス残り時間表示.
        bonusTimeLeftLayout = v.findViewById(R.id.bonus_time_left_layout);
        bonusTimeLeftText = (OutlineTextView) v.findViewById(R.id.bonus_time_left_text);
        if (bonusTimeLeftText != null) {
            bonusTimeLeftText.setOutlineTextAlign(2);
        }

        // ジェム(所有ゴミ的なもの).
        gemText = (OutlineTextView) v.findViewById(R.id.outlineTextViewGem);
        if (gemText != null) {
            gemText.setOutlineTextAlign(1);
            // The gem count is shown at once from native memory and refreshed again on every
            // resume.
            gemText.setText(GemFormatter.format(JniBridge.nativeGetGem()));
        }

        // レベル.
        int level = JniBridge.nativeGetLevel();
        // Only one of the max icon and the level text is visible: with level 30 and max 30 the
        // icon shows and the text is gone, while with level 29 the text shows "29"-style formatted
        // output.
        int levelMax = JniBridge.nativeGetMaxLevel();
        levelMaxIcon = (ImageView) v.findViewById(R.id.imageViewLevelMax);
        if (levelMaxIcon != null) {
            levelMaxIcon.setVisibility((level >= levelMax) ? View.VISIBLE : View.GONE);
        }

        // レベル.
        levelText = (OutlineTextView) v.findViewById(R.id.outlineTextViewLevel);
        if (levelText != null) {
            levelText.setVisibility((level < levelMax) ? View.VISIBLE : View.GONE);
            if (level < levelMax) {
                levelText.setOutlineTextAlign(0);
                levelText.setText(GemFormatter.format(level));
            }
        }

        // 撮影した画像表示用イメージ.
        captureImage = (ImageView) v.findViewById(R.id.imageViewCapture);
        if (captureImage != null) {
            captureImage.setVisibility(View.GONE);
        }

        //ポイント表示ホイール.
        wheelController = new WheelController(getActivity().getApplicationContext());
        // The eight wheel views are registered with indices 0 to 7, in the order of their ids from
        // wheel1 up to wheel10000000.
        wheelController.addWheel((NumberWheelView) v.findViewById(R.id.wheel1), 0);
        wheelController.addWheel((NumberWheelView) v.findViewById(R.id.wheel10), 1);
        wheelController.addWheel((NumberWheelView) v.findViewById(R.id.wheel100), 2);
        wheelController.addWheel((NumberWheelView) v.findViewById(R.id.wheel1000), 3);
        wheelController.addWheel((NumberWheelView) v.findViewById(R.id.wheel10000), 4);
        wheelController.addWheel((NumberWheelView) v.findViewById(R.id.wheel100000), 5);
        wheelController.addWheel((NumberWheelView) v.findViewById(R.id.wheel1000000), 6);
        wheelController.addWheel((NumberWheelView) v.findViewById(R.id.wheel10000000), 7);

        // ホイール間のセパレータ.
        wheelController.addSeparator(v.findViewById(R.id.imageViewSeparator1), 3);
        wheelController.addSeparator(v.findViewById(R.id.imageViewSeparator2), 6);

        // ポイント表示にメモリの値を設定.
        wheelController.setPoint(JniBridge.nativeGetPoint());

        // saveDataText is declared further down near showSaveData; its outline width is 3 dp
        // converted to pixels.
        saveDataText = (OutlineTextView)v.findViewById(R.id.outlineTextView_saveData);
        saveDataText.setOutlineTextAlign(0);
        saveDataText.setOutlineTextWidth((int)DensityUtil.dpToPx(getAppContext(), 3));

        //初回ユーザーの場合は通知画面を出す.
        if(!getGameActivity().getPreferenceStore().isNoticeConfirmed()) {
            if(getGameActivity().getPreferenceStore().isNoticeEnabled()){
                showDialog(DialogCode.Notice4, null);
            }
        }

        return v;
    }

    /**
     * 開放.
     */
    @Override
    public void onDestroy() {
        // このFragmentでView設定をClear.
        if (getGameActivity() != null) {
            getGameActivity().getJniBridge().clearView();
        }

        super.onDestroy();
    }

    /**
     * Pause.
     */
    @Override
    public void onPause() {
        // The surface is hidden first, then the fragment stops being the bridge callback before
        // the engine is paused and its loop stopped.
        if (glView != null) {
            glView.setVisibility(View.INVISIBLE);
        }

        if (getGameActivity() != null) {
            // アプリ全体でpauseのコールバック対応.
            getGameActivity().getJniBridge().setCallback(null);
            getGameActivity().getJniBridge().pause();
            getGameActivity().getJniBridge().stopLoop();
        }

        // 遅延処理.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                getMainHandler().removeCallbacks(this);
                if (glView != null) {
                    glView.onPause();
                }
            }
        });

        super.onPause();
    }

    /**
     * アクセサ.
     */
    public BgmManager.BgmType getBgmType() {
        // Follows the flag set in setJirokichiMode.
        if(jirokichiMode){
            return BgmManager.BgmType.JIROKICHI;
        }
        return BgmManager.BgmType.NORMAL;
    }

    /**
     * Resume.
     */
    @Override
    public void onResume() {
        // Reverses onPause: the surface is shown, gems are refreshed and the callback registered;
        // the posted task then resumes GL and marks a rebuild as required before asking the bridge
        // to rebuild.
        super.onResume();
        if (glView != null) {
            glView.setVisibility(View.VISIBLE);
        }

        if (gemText != null) {
            gemText.setOutlineTextAlign(1);
            gemText.setText(GemFormatter.format(JniBridge.nativeGetGem()));
        }

        // 所属Activityに自身を登録.
        if (getGameActivity() != null) {
            // アプリ全体でpauseのコールバック対応.
            getGameActivity().getJniBridge().setCallback(this);
        }

        // 遅延処理.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                getMainHandler().removeCallbacks(this);
                // OpenGLの再開.
                if (glView != null) {
                    glView.onResume();
                }

                // リソースRebuild.
                if (getGameActivity() != null) {
                    getGameActivity().setRebuildRequired(true);
                    getGameActivity().getJniBridge().rebuild();
                }
            }
        });

        // The bonus timer starts hidden after every resume until updateBonusTime reports a
        // non-negative time.
        bonusTimeLeftLayout.setVisibility(View.GONE);
    }

    /**
     * 状態表示.
     */
    public final void initStatusViews() {
        // Re-registers as the callback and pulls four current values through the same update
        // methods the engine calls.
        if (getGameActivity() != null) {
            getGameActivity().getJniBridge().setCallback(this);
        }
        setGemCount(JniBridge.nativeGetGem());
        updateGauge(JniBridge.nativeGetFullness());
        updateLevel(JniBridge.nativeGetLevel());
        updatePoint(JniBridge.nativeGetPoint());
    }

    /**
     * 保留中のUI更新チェック.
     */
    public final void clearPending() {
    }

    /**
     * 準備完了時コール.
     */
    @Override
    public void onGameReady() {
        // Releases the touch lock taken in onClick, shows the overlay if one is set, and closes a
        // visible capture image; the bitmap is released on a later message of the current thread's
        // looper, after the bridge is told the capture closed.
        unlockTouch();
        if (pendingRefresh) {
            pendingRefresh = false;
            clearPending();
        }
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
        // 撮影した画像を非表示にして解放.
        if (captureImage != null && captureImage.getVisibility() == View.VISIBLE) {
            captureImage.setVisibility(View.GONE);
            getGameActivity().getJniBridge().onCaptureClosed();
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(this);
                    ViewUtils.releaseImage(captureImage);
                }
            });
        }
    }

    /**
     * タッチ処理.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // 処理タイプ.
        switch (event.getAction()) {
            // Down and move pass view coordinates to the engine, while up and cancel both end the
            // touch; returning true consumes the gesture so later events of it arrive here.
            case MotionEvent.ACTION_DOWN:
                if (getGameActivity() != null) {
                    getGameActivity().getJniBridge().touchDown(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getGameActivity() != null) {
                    getGameActivity().getJniBridge().touchUp();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (getGameActivity() != null) {
                    getGameActivity().getJniBridge().touchMove(event.getX(), event.getY());
                }
                return true;
            // OUTSIDE returns false and sends no touchUp.
            case MotionEvent.ACTION_OUTSIDE:
            default:
                return false;
        }
    }

    /**
     * アニメーション.
     */
    private static class FadeAnimator {

        /**
         * The target blinks: alpha runs 0 to 1 over 500 ms, then back, repeating until fadeOut
         * clears the animation.
         */
        static void fadeIn(final View target) {
            if (target == null) {
                return;
            }
            target.setVisibility(View.VISIBLE);
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setRepeatCount(Animation.INFINITE);
            fade .setRepeatMode(Animation.REVERSE);
            fade.setDuration(500);
            target.startAnimation(fade);
        }

        /**
         * The infinite animation must be cleared, or it would keep running on the hidden view.
         */
        static void fadeOut(final View target) {
            if (target == null) {
                return;
            }
            target.clearAnimation();
            target.setVisibility(View.GONE);
        }
    }

    /**
     * 更新ゲージ.
     */
    @Override
    public void updateGauge(double rate) {
        // Width and left margin depend on the can type, given in layout-helper units: Normal is 75
        // at 215, Big 140 at 150, XL and Huge 210 at 80, so each gauge ends at 290; other types
        // leave both at 0.
        double gaugeWidth = 0; // ゴミ箱ごとの最大幅.
        int gaugeFrameLeftMargin = 0; // ゴミ箱ごとのフレーム開始位置.
        GarbageCanType canType = GarbageCanType.fromId(JniBridge.nativeGetCurrentGarbageCanType());
        switch (canType){
            case Normal:
                gaugeWidth = getGameActivity().getScreenLayoutHelper().toPixel(75.0F);
                gaugeFrameLeftMargin = (int)getGameActivity().getScreenLayoutHelper().toPixel(215.0F);
                break;
            case Big:
                gaugeWidth = getGameActivity().getScreenLayoutHelper().toPixel(140.0F);
                gaugeFrameLeftMargin = (int)getGameActivity().getScreenLayoutHelper().toPixel(150.0F);
                break;
            case XL:
            case Huge:
                gaugeWidth = getGameActivity().getScreenLayoutHelper().toPixel(210.0F);
                gaugeFrameLeftMargin = (int)getGameActivity().getScreenLayoutHelper().toPixel(80.0F);
                break;
            default:

                break;
        }
        // ゴミ箱枠の修正.
        if (gaugeFrame != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) gaugeFrame.getLayoutParams();
            lp.width = (int)gaugeWidth;
            lp.leftMargin = gaugeFrameLeftMargin;
            gaugeFrame.setLayoutParams(lp);
        }

        // ゴミ箱アイコン設定.
        if (iconCan != null) {
            // Icon image level: a rate of 1.0 or more gives 2, 0.8 up to below 1.0 gives 1,
            // anything lower gives 0; for example 0.85 gives 1.
            int imgLevel = 0;
            if (rate >= 1.0) {
                imgLevel = 2;
            } else if (rate >= 0.8) {
                imgLevel = 1;
            } else {
                imgLevel = 0;
            }
            iconCan.setImageLevel(imgLevel);
        }

        if (gauge != null) {
            // ゴミ箱枠に説したサイズの設定.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) gauge.getLayoutParams();
            lp.width = (int)gaugeWidth;
            lp.leftMargin = gaugeFrameLeftMargin;
            gauge.setLayoutParams(lp);

            // ゲージ量の設定(0-10000のレベル指定).
            ClipDrawable clip = (ClipDrawable) gauge.getBackground();
            // ClipDrawable levels run from 0 to 10000: a rate of 0.4567 gives 4567, 1.2 gives
            // 12000, which is clamped to 10000, and any negative rate becomes 0.
            int level = (int) Math.round(rate * 10000);
            // 範囲外の場合の補正処理.
            if (level < 0) {
                level = 0;
            } else if (level > 10000) {
                level = 10000;
            }
            clip.setLevel(level);
        }
    }

    /**
     * ジェム枚数反映.
     */
    @Override
    public void setGemCount(int gemCount) {
        if (gemText != null) {
            gemText.setText(GemFormatter.format(gemCount));
        }
    }

    /**
     * Effect/取得ポイント設定.
     */
    @Override
    public void showPointEffect(int point) {
        // The message is the formatted number followed by "P"; the other effect methods add "Get"
        // or "combo" the same way.
        if (this.pointEffect != null) {
            this.pointEffect.showMessage(GemFormatter.format(point) + "P");
        }
    }

    /**
     * Effect/ゴミ獲得数.
     */
    @Override
    public void showGetEffect(int count) {
        if (pointEffect != null) {
            pointEffect.showMessage(GemFormatter.format(count) + "Get");
        }
        // もしjirokichimodeの場合はSEを鳴らす.
        if(jirokichiMode) {
            // The gem sound plays only in jirokichi mode, after the message is queued.
            getGameActivity().getSoundManager().play(SeData.GEM);
        }
    }

    /**
     * Effect/コンボ数.
     */
    @Override
    public void showCombo(int num, int rate) {
        if (pointEffect != null) {
            pointEffect.showMessage(GemFormatter.format(num) + "combo");
        }
    }

    /**
     * 壊れたほうきダイアログ表示.
     */
    @Override
    public void showBrokenBroom(int rate) {
        // The rate is passed to the dialog as its argument.
        showDialog(DialogCode.BrokenBroom, rate);
    }

    /**
     * ゴミ箱破損ダイアログ表示.
     */
    @Override
    public void showBrokenGarbageCan() {
        showDialog(DialogCode.BrokenGarbageCan, null);
    }

    /**
     * レベル反映.
     */
    @Override
    public void updateLevel(int level) {
        // Same visibility rule as onCreateView; the text alignment set there is kept.
        int levelMax = JniBridge.nativeGetMaxLevel();
        if (levelMaxIcon != null) {
            levelMaxIcon.setVisibility((level >= levelMax) ? View.VISIBLE : View.GONE);
        }
        if (levelText != null) {
            levelText.setVisibility((level < levelMax) ? View.VISIBLE : View.GONE);
            if (level < levelMax) {
                levelText.setText(GemFormatter.format(level));
            }
        }
    }

    /**
     * アイテム使用.
     */
    @Override
    public void useRoomSecret(int secretType) {
        ItemId itemId = null;

        // secretType values 0 to 5 map to RoomSecret1 to RoomSecret6; any other value sends no
        // event.
        switch (secretType){
            case 0:
                itemId = ItemId.RoomSecret1;
                break;
            case 1:
                itemId = ItemId.RoomSecret2;
                break;
            case 2:
                itemId = ItemId.RoomSecret3;
                break;
            case 3:
                itemId = ItemId.RoomSecret4;
                break;
            case 4:
                itemId = ItemId.RoomSecret5;
                break;
            case 5:
                itemId = ItemId.RoomSecret6;
                break;
            default:
                break;
        }

        if(itemId != null) {
            ListItemData item = new ListItemData(itemId);
            sendFragmentEvent(
                    FragmentEventCode.PostItemUse,
                    new GomipoiItemUseParam(item)
            );
        }
    }

    /**
     * jirokichiボーナス受け取り.
     */
    @Override
    public void receiveJirokichiBonus(int bonus) {
        // The bonus value is wrapped in request params and handed to the host through a fragment
        // event.
        sendFragmentEvent(FragmentEventCode.Receive_JirokichiBonus, new GomipoiJirokichiBonusesParams(bonus));
    }

    /**
     * タイプ変更.
     */
    @Override
    public void setJirokichiMode(boolean useJirokichiMode) {
        // Jirokichi mode hides the footer and switches the BGM; false restores the footer and the
        // normal BGM.
        if(useJirokichiMode){
            footer.setVisibility(View.GONE);
            jirokichiMode = true;
            getGameActivity().getBgmManager().setBgmType(BgmManager.BgmType.JIROKICHI);
        } else {
            footer.setVisibility(View.VISIBLE);
            jirokichiMode = false;
            getGameActivity().getBgmManager().setBgmType(BgmManager.BgmType.NORMAL);
        }
    }

    /**
     * Assigned in onCreateView, shown by showSaveData and hidden by hideSaveData.
     */
    private OutlineTextView saveDataText;

    /**
     * セーブ完了反映.
     */
    @Override
    public void showSaveData(int memoryNum, int unlockNum, String saveLastTime, int saveLastLevel, int saveLastGem) {

        // Only starts the blinking notice; the save details passed in are not displayed here.
        FadeAnimator.fadeIn(saveDataText);
    }
    /**
     * セーブ完了非表示.
     */
    @Override
    public void hideSaveData() {
        // The notice keeps blinking for 1000 ms after the hide call, then fadeOut runs on the main
        // looper.
        int showSaveMillisecond = 1000;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                FadeAnimator.fadeOut(saveDataText);
            }
        }, showSaveMillisecond);
    }

    /**
     * メッセージ受信(何もしない).
     */
    @Override
    public void onMessage(String type) {
    }

    /**
     * 合成完了コール.
     */
    @Override
    public void showSynthesisSuccess(GarbageId garbageId) {
        // The dialog receives the combined garbage wrapped as book data.
        showDialog(
                DialogCode.SynthesisSuccess,
                new BookGarbageData(garbageId)
        );
    }

    @Override
    public void changeRoomBackground(int stageType) {
        // 部屋変更3回ごとにActivityへ通知.
        if ((roomChangeCount != 0) && (roomChangeCount % 3) == 0 && getGameActivity() != null) {
            getGameActivity().notifyRoomChanges();
        }

        if(footer == null){
            return;
        }

        roomChangeCount++;

        StageType changeStage = StageType.fromId(stageType);
        // DefaultRoom and Garden share one footer image and PoikoRoom has its own; any other stage
        // leaves the background unchanged.
        switch (changeStage) {
            case DefaultRoom:
            case Garden:
                footer.setBackgroundResource(R.drawable.room_footer);
                break;
            case PoikoRoom:
                footer.setBackgroundResource(R.drawable.room_footer_poiko);
                break;
        }
    }

    @Override
    public void updateBonusTime(int time) {
        // A negative time hides the timer; otherwise it shows the plain integer, so 45 is shown as
        // "45".
        if (time < 0) {
            bonusTimeLeftLayout.setVisibility(View.GONE);
        } else {
            bonusTimeLeftLayout.setVisibility(View.VISIBLE);
            bonusTimeLeftText.setText(Integer.toString(time));
        }
    }

    /**
     * ポイントの更新.
     *
     * @param point.
     */
    @Override
    public void updatePoint(int point) {
        if (wheelController != null) {
            wheelController.changePoint(point);
        }
    }

    /**
     * ジェムの追加.
     */
    public void addGem(int gem) {
        // Writes to native memory only; the gem text changes once setGemCount or onResume runs.
        JniBridge.nativeAddGem(gem);
    }

    /**
     * UI操作関連.
     */
    @Override
    public void onClick(View v) {
        // 連送阻止.
        if (isTouchLocked()) {
            return;
        }
        lockTouch();

        //SE
        if (getGameActivity() != null) {
            getGameActivity().getSoundManager().play(SeData.YES);
        }

        DialogCode resultType = null;
        switch (v.getId()) {
            case R.id.buttonItem:
                resultType = DialogCode.Item;
                break;
            case R.id.buttonSynthesis:
                resultType = DialogCode.Synthesis;
                break;
            case R.id.buttonLottery:
                // Lottery leaves for another activity and returns with the touch lock still held.
                changeActivity(
                        ChangeActivityCode.Lottery,
                        null
                );
                return;
            case R.id.buttonPictureBook:
                resultType = DialogCode.PictureBook;
                break;
            case R.id.buttonMenu:
                // The menu dialog gets the stages in the order DefaultRoom, PoikoRoom, Garden.
                ArrayList<StageType> list = new ArrayList<StageType>();
                list.add(StageType.DefaultRoom);
                list.add(StageType.PoikoRoom);
                list.add(StageType.Garden);
                showDialog(DialogCode.GameMenu, list);
                return;
            default:
                break;
        }
        //選択時は開く.
        if (resultType != null) {
            showDialog(
                    resultType,
                    null
            );
        } else {
            unlockTouch();
        }
    }
}
