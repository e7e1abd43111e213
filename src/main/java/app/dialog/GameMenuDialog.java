/*
 * Game menu that lets the player move between stages or return to the top, and shows the native
 * level and the experience still needed. Stages the caller has not unlocked keep a disabled
 * button. The unlocked stages arrive through the arguments bundle, are read in onCreateView, and
 * set which buttons are enabled. A click sends result 1 with a numeric action code, and Back sends
 * result 2. Both paths go through the base class touch lock and notifyResult.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.ui.button.ButtonClickBinder;
import app.define.DialogCode;
import app.define.SeData;
import app.define.StageType;
import app.jni.JniBridge;

import com.jalmetor.gomipoi.R;

import common.dialog.BaseDialogFragment;

import java.util.ArrayList;

public class GameMenuDialog
        extends BaseDialogFragment implements View.OnClickListener
{
    /**
     * 引数のキー
     */
    private static final String ARGUMENT_KEY = "#1#";

    /**
     * ステージ選択ボタン
     */
    private ImageButton mainRoomButton;
    /**
     * Buttons for the other two stages and for returning to the top; all four share this dialog as
     * their click listener.
     */
    private ImageButton poikoRoomButton;
    private ImageButton gardenButton;
    private ImageButton toTopButton;

    /**
     * Read from the arguments in onCreateView. It becomes an empty list when absent, which leaves
     * every stage button disabled.
     */
    private ArrayList<StageType> unlockedStages;


    /**
     * プレイヤーレベル
     */
    private TextView levelText;

    /**
     * PoikoのレベルアップまでのNEXT
     */
    private TextView restText;


    /**
     * インスタンスの生成
     *
     * @param unlockedStages 選択可能なステージ
     * @return ダイアログ
     */
    public static GameMenuDialog newInstance(final ArrayList<StageType> unlockedStages)
    {
        // The stage list is stored as a Serializable so onCreateView can read it back, including
        // after recreation.
        final GameMenuDialog fragment = new GameMenuDialog();
        final Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_KEY, unlockedStages);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ポイコレベルの表示
     */
    private void drawLevel()
    {
        // Reads the level from native code each time it is called. levelText must already be
        // assigned.
        int level = JniBridge.nativeGetLevel();
        this.levelText.setText(Integer.toString(level));
    }

    /**
     * ポイコネクストの残り表示
     */
    private void drawRest()
    {
        // Clamps to zero once the player has reached the threshold. For example, exp 120 with next
        // 150 shows 30, while exp 160 with next 150 shows 0 rather than -10.
        int exp = JniBridge.nativeGetExperiencePoint();
        int nextLevelExp = JniBridge.nativeGetNextLevelRequiredPoint();
        int restExp = nextLevelExp > exp ? nextLevelExp - exp : 0;
        this.restText.setText(Integer.toString(restExp));

    }

    // ----------------------------------------------------------------------------------------
    // Override : Base

    @Override
    protected View onCreateView(Dialog dialog)
    {
        final View view = getInflater().inflate(R.layout.dialog_game_menu, null);

        // Unchecked cast of whatever newInstance stored under the key.
        this.unlockedStages = (ArrayList<StageType>) this.getArguments().getSerializable(ARGUMENT_KEY);
        if (this.unlockedStages == null)
        {
            this.unlockedStages = new ArrayList<>();
        }

        // Every button found in the layout routes its clicks to onClick through ButtonClickBinder.
        this.mainRoomButton = (ImageButton) view.findViewById(R.id.main_room_button);
        if (this.mainRoomButton != null)
        {
            new ButtonClickBinder(this.mainRoomButton, this);
        }

        this.poikoRoomButton = (ImageButton) view.findViewById(R.id.poiko_room_button);
        if (this.poikoRoomButton != null)
        {
            new ButtonClickBinder(this.poikoRoomButton, this);
        }

        this.gardenButton = (ImageButton) view.findViewById(R.id.garden_button);
        if (this.gardenButton != null)
        {
            new ButtonClickBinder(this.gardenButton, this);
        }

        this.toTopButton = (ImageButton) view.findViewById(R.id.to_top_button);
        if (this.toTopButton != null)
        {
            new ButtonClickBinder(this.toTopButton, this);
        }

        // A button is enabled only when its stage is in the list. For example, [DefaultRoom,
        // Garden] leaves the Poiko room button disabled.
        this.mainRoomButton.setEnabled(this.unlockedStages.contains(StageType.DefaultRoom));
        this.poikoRoomButton.setEnabled(this.unlockedStages.contains(StageType.PoikoRoom));
        this.gardenButton.setEnabled(this.unlockedStages.contains(StageType.Garden));

        // Each text view is looked up before its draw method runs, because the draw methods write
        // into these fields.
        this.levelText = (TextView) view.findViewById(R.id.level_textview);
        this.drawLevel();

        this.restText = (TextView) view.findViewById(R.id.rest_textview);
        this.drawRest();


        return view;
    }

    @Override
    public int getCode()
    {
        return DialogCode.GameMenu.getValue();
    }

    @Override
    public String getName()
    {
        // Fixed name, since this dialog takes no name argument.
        return "GameMenu";
    }

    @Override
    protected boolean isFullScreen()
    {
        return false;
    }

    @Override
    protected boolean isDismissible()
    {
        return true;
    }

    @Override
    protected boolean onBackPressed()
    {
        // Result 2 tells the caller the menu was closed without a choice; the base class then
        // handles Back as usual.
        notifyResult(2, null);
        return super.onBackPressed();
    }

    // ----------------------------------------------------------------------------------------
    // Override : View.OnClickListener

    @Override
    public void onClick(final View view)
    {
        // Nothing here releases the lock, so after one recognised click the menu ignores further
        // clicks until the base class unlocks.
        if (isTouchLocked())
        {
            // イベント実行中の場合は処理しない
            return;
        }

        lockTouch();

        // 効果音
        if (this.getBaseActivity() != null)
        {
            // The confirmation sound plays before the view id is checked.
            this.getBaseActivity().getSoundManager().play(SeData.YES);
        }

        // アクションタイプ
        int actionCode;
        // Maps each button to the action code the caller receives: main room 1, Poiko room 2,
        // garden 3, back to top 0. Unknown ids send nothing.
        switch (view.getId())
        {
            case R.id.main_room_button: // メイン部屋
                actionCode = 1;
                break;

            case R.id.poiko_room_button: // ポイコの部屋
                actionCode = 2;
                break;

            case R.id.garden_button: // 庭
                actionCode = 3;
                break;

            case R.id.to_top_button: // Back To Top
                actionCode = 0;
                break;

            default:
                return;
        }
        // Result 1 carries the action code as an Integer.
        notifyResult(1, actionCode);
    }
}
