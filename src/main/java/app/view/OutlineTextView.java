/*
 * Draws outlined text by running TextView's own onDraw twice with the same TextPaint: first as a
 * stroke in a fixed dark colour, then as a fill in the saved text colours. Swapping colours
 * mid-draw calls setTextColor, so invalidate is overridden to ignore requests while drawingOutline
 * is set. The outline width is kept in pixels, starting from 2 dp converted at construction.
 */
package app.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 縁取り付きのTextViewです. 文字を2回描きます: 先に暗い色の縁(線の太さはsetOutlineTextWidth)、
 * その上に本来の文字色で塗りを描きます.
 */
public class OutlineTextView extends TextView {

    //  縁の色.
    private static final int OUTLINE_COLOR = 0xFF332211;

    //  縁の太さの初期値(dp).
    private static final float DEFAULT_OUTLINE_DP = 2.0F;

    private int outlineWidth;

    //  描画中はsetTextColorによる再描画要求を止めます.
    private boolean drawingOutline = false;

    public OutlineTextView(Context context) {
        super(context);
        init();
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The width is rounded to whole pixels, e.g. 2 dp at density 2.75 gives 5.5, which rounds
        // to 6 px.
        outlineWidth = Math.round(DEFAULT_OUTLINE_DP * getResources().getDisplayMetrics().density);
    }

    /**
     * 文字の横位置を設定します. 0: 左寄せ, 1: 中央, 2: 右寄せ. 縦位置はそのままです.
     */
    public void setOutlineTextAlign(int align) {
        int horizontal;
        switch (align) {
            case 1:
                horizontal = Gravity.CENTER_HORIZONTAL;
                break;
            case 2:
                horizontal = Gravity.RIGHT;
                break;
            case 0:
            default:
                horizontal = Gravity.LEFT;
                break;
        }
        // The vertical bits are kept, e.g. gravity CENTER_VERTICAL|LEFT with align 2 becomes
        // CENTER_VERTICAL|RIGHT. Any align other than 1 or 2 means left.
        int vertical = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        setGravity(vertical | horizontal);
    }

    /**
     * 縁の太さ(px)を設定します.
     */
    public void setOutlineTextWidth(int width) {
        outlineWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The colours are saved before the stroke pass so the fill pass can restore every state
        // colour, not just the current one.
        ColorStateList fillColors = getTextColors();
        TextPaint paint = getPaint();

        drawingOutline = true;

        // 縁.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(outlineWidth);
        setTextColor(OUTLINE_COLOR);
        super.onDraw(canvas);

        // 塗り.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        setTextColor(fillColors);
        super.onDraw(canvas);

        drawingOutline = false;
    }

    @Override
    public void invalidate() {
        // Without this guard, each setTextColor in onDraw would schedule another draw, redrawing
        // without end.
        if (drawingOutline) {
            return;
        }
        super.invalidate();
    }
}
