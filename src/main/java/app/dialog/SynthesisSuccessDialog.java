/*
 * Shows the result of a successful synthesis for one BookGarbageData passed in the arguments.
 * onCreateView sets the garbage image as the background, binds the back button and starts seven
 * ViewAnimator instances with random timing. It then writes the bonus from
 * JniBridge.nativeGetGarbageBonus as formatted text ending in "P". onPause and onResume pause and
 * resume the animators, and onDestroyView releases them. Any click that passes the touch lock
 * dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.ui.button.ButtonClickBinder;
import app.ui.ViewAnimator;
import app.data.BookGarbageData;
import app.define.AnimationId;
import app.define.DialogCode;
import app.define.GarbageId;
import app.util.GemFormatter;
import app.jni.JniBridge;
import app.view.OutlineTextView;

import com.jalmetor.gomipoi.R;

import common.dialog.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class SynthesisSuccessDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Both keys are fixed, so they stay the same between process runs.
     * Always read and write arguments through these constants.
     */
    private static final String ARG_TAG = "#1#";
    private static final String ARG_GARBAGE_DATA = "#2#";

    /**
     * Holds seven animators once setupKiraAnimations runs. onPause, onResume and onDestroyView
     * each walk this list.
     */
    private List<ViewAnimator> kiraAnimations = null;

    /**
     * Returns null when the fragment is detached or the id is 0, and setupBackground treats that
     * as no image. Above Lollipop it uses Activity.getDrawable(int); otherwise it uses the
     * Resources overload.
     */
    private Drawable getDrawableById(int id) {
        if (this.getActivity() == null || id == 0)
            return null;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            return this.getActivity().getDrawable(id);
        return this.getActivity().getResources().getDrawable(id);
    }

    private ImageButton backButton = null;
    /**
     * The tag is returned later by getName. The data is stored as a Serializable so it comes back
     * with the fragment's arguments.
     */
    public static SynthesisSuccessDialog newInstance(String tag, BookGarbageData garbageData) {
        SynthesisSuccessDialog dialog = new SynthesisSuccessDialog();

        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        args.putSerializable(ARG_GARBAGE_DATA, garbageData);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Returns early when the data or its GarbageId is missing, so the layout's own image stays in
     * place.
     */
    private void setupBackground(View v) {
        BookGarbageData garbageData = this.getGarbageData();
        if (garbageData == null)
            return;

        GarbageId garbageId = garbageData.getGarbageId();
        if (garbageId == null)
            return;

        int drawableId = garbageId.getImageResId();
        Drawable background = this.getDrawableById(drawableId);

        ImageView imageView = (ImageView) v.findViewById(R.id.imageViewBackground);
        if (background != null && imageView != null)
            imageView.setImageDrawable(background);
    }

    private void setupBackButton(View v) {
        this.backButton = (ImageButton)v.findViewById(R.id.imageButtonSynthesisBack);
        // This class is passed as the listener, so clicks reach onClick below.
        new ButtonClickBinder(this.backButton, this);

    }

    private void setupKiraAnimations(View v) {
        if (this.getActivity() == null)
            return;

        // Only built when an activity exists, because the ids below are resolved with the
        // activity's package name.
        this.kiraAnimations = new ArrayList<ViewAnimator>();

        // The views are found by name, imageViewKiraKira1 through imageViewKiraKira7, so the
        // layout must declare these ids.
        for (int i = 1; i <= 7; i++) {
            String kiraName = "imageViewKiraKira" + i;
            int kiraId = this.getResources().getIdentifier(kiraName,
                    "id", this.getActivity().getPackageName());
            ImageView kiraView = (ImageView) v.findViewById(kiraId);

            ViewAnimator kira = new ViewAnimator(AnimationId.ALPHAANIMATION.getValue(), kiraView, null);
            // The first argument falls in the range 500 to just under 1500 and the second in 0 to
            // just under 500. Example: random values of 0.5 and 0.2 give 1000 and 100.
            kira.setTiming(500 + (long) (Math.random() * 1000), (long) (Math.random() * 500));
            kira.start();

            this.kiraAnimations.add(kira);
        }
    }

    private BookGarbageData getGarbageData() {
        // Returns null when no data was stored under the key.
        return (BookGarbageData)this.getArguments().getSerializable(ARG_GARBAGE_DATA);
    }

    @Override
    protected View onCreateView(Dialog dialog) {
        View baseView = getInflater().inflate(R.layout.dialog_synthesis_success, null);

        if (baseView == null) {
            // If inflation gives nothing, the base class builds the view instead.
            return super.onCreateView(dialog);
        }

        // Background 세팅
        this.setupBackground(baseView);

        // BackButton 세팅
        this.setupBackButton(baseView);

        // 깜빡이는 거 세팅(stardust)
        this.setupKiraAnimations(baseView);

        // Text 세팅(point)
        OutlineTextView pointTextView = (OutlineTextView)baseView.findViewById(R.id.outlineTextViewPoint);
        if (pointTextView == null)
            return baseView;

        pointTextView.setOutlineTextAlign(1);
        BookGarbageData garbageData = this.getGarbageData();
        if (garbageData != null) {
            int garbageId = garbageData.getGarbageId().getId();
            // The bonus is looked up by the numeric garbage id. For example, a bonus of 1200 is
            // shown as GemFormatter's text for 1200 followed by "P".
            int bonusPoint = JniBridge.nativeGetGarbageBonus(garbageId);

            pointTextView.setText(GemFormatter.format(bonusPoint) + "P");
        }

        return baseView;
    }

    @Override
    public int getCode() {
        return DialogCode.SynthesisSuccess.getValue();
    }

    @Override
    public String getName() {
        // Returns the tag passed to newInstance, so different instances can carry different names.
        return this.getArguments().getString(ARG_TAG);
    }

    @Override
    protected boolean isDismissible() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (this.isTouchLocked()) {
            return;
        }
        // The lock is taken before dismissing, so a second tap during dismissal is ignored. For
        // the back button, onBackPressed runs first and dismiss is still called after it.
        this.lockTouch();
        if (v.getId() == R.id.imageButtonSynthesisBack && this.getDialog() != null)
            this.getDialog().onBackPressed();
        this.dismiss();
    }

    @Override
    public void onDestroyView() {
        if (this.backButton != null)
            this.backButton.setOnClickListener(null);

        // Each non-null animator is released before super.onDestroyView runs.
        if (this.kiraAnimations != null) {
            for (ViewAnimator animator : this.kiraAnimations) {
                if (animator != null)
                    animator.release();
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The list is null until onCreateView has run with an activity, hence the checks here and in
        // onResume.
        if (this.kiraAnimations != null) {
            for (ViewAnimator animator : this.kiraAnimations) {
                if (animator != null)
                    animator.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the same animators that onPause paused.
        if (this.kiraAnimations != null) {
            for (ViewAnimator animator : this.kiraAnimations) {
                if (animator != null)
                    animator.resume();
            }
        }
    }
}
