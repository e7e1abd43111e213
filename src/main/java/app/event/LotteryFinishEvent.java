package app.event;

/**
 * くじの結果ダイアログが閉じられたことを知らせるEventBusのイベントです.
 * 受け取ったLotteryFragmentは画面を読み直します.
 */
public class LotteryFinishEvent {
}
