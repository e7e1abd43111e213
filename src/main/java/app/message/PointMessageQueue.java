/*
 * Shows short floating text messages in up to three overlay slots; each slot rises briefly and
 * then hides again. showMessage puts a message into the first slot whose view is GONE, and starts
 * the second and third slots' animations after a delay of 200 and 400. When all three slots are
 * busy, the message waits in a list shared by the slots. Whichever slot finishes its animation
 * first takes the oldest waiting message and replays at once. A slot becomes free again only once
 * the list is empty.
 */
package app.message;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import app.application.GBApplication;
import app.view.OutlineTextView;

import com.jalmetor.gomipoi.R;

import java.util.ArrayList;
import java.util.List;

import lib.timer.DelayedAction;
import lib.timer.ResultCallback;

public class PointMessageQueue {

	private Context context = null;
	private OutlineTextView point1View;
	private OutlineTextView point2View;
	private OutlineTextView point3View;
	
	/**
	 * Waiting messages are inserted at index 0 and slots take from the end, so they come out
	 * oldest first: with D and then E queued the list is [E, D], and D is shown next.
	 */
	private List<String> pendingMessages = null;
	
	public PointMessageQueue(Context context, View view) {
		this.context = context;
		point1View = (OutlineTextView)view.findViewById(R.id.outlineTextViewPoint1);
		point2View = (OutlineTextView)view.findViewById(R.id.outlineTextViewPoint2);
		point3View = (OutlineTextView)view.findViewById(R.id.outlineTextViewPoint3);
		pendingMessages = new ArrayList<String>();
	}
	
	// アニメーション設定
	private void showPoint2(final String message, long delay) {
		if (point2View == null) return;
		
		// The view stays INVISIBLE until onAnimationStart, so the new text is not seen at its
		// resting place during any delay before the rise.
		point2View.setVisibility(View.INVISIBLE);
		point2View.setText(message);
		
		// アニメーションの作成
		TranslateAnimation pointAnimation = new TranslateAnimation(0, 0, 0, (int)((GBApplication)context).getScreenLayoutHelper().toPixel(-20));
		pointAnimation.setDuration(300);
		
		// アニメーション完了時のリスナー設定
		pointAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				point2View.clearAnimation();
				
				// Chaining the next message here with no delay keeps the view INVISIBLE rather
				// than GONE, so showMessage cannot hand this slot a second message at the same
				// time.
				if ((pendingMessages != null) && (pendingMessages.size() > 0)) {
					String message = pendingMessages.get(pendingMessages.size()-1);
					pendingMessages.remove(pendingMessages.size()-1);
					showPoint2(message, 0);
					return;
				}
				
				// GONE is the state showMessage treats as free.
				point2View.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationStart(Animation arg0) {
				point2View.setVisibility(View.VISIBLE);
			}
		});
		
		// Brought to the front so the rising text draws above overlapping siblings.
		point2View.bringToFront();
		
		// ポイントの表示
		if (delay != 0) {
			DelayedAction delayed = new DelayedAction(delay, new ResultCallback() {
				@Override
				public void onFinish(Object param) {
					if (point2View != null) {
						point2View.startAnimation(pointAnimation);
					}
				}
			});
			delayed.start();
		}
		else point2View.startAnimation(pointAnimation);
	}
	
	/**
	 * Unlike the other two slots, the first slot starts its animation immediately and takes no
	 * delay.
	 */
	private void showPoint1(final String message) {
		if (point1View == null) return;
		
		point1View.setVisibility(View.INVISIBLE);
		point1View.setText(message);
		
		// アニメーションの作成
		TranslateAnimation pointAnimation = new TranslateAnimation(0, 0, 0, (int)((GBApplication)context).getScreenLayoutHelper().toPixel(-20));
		pointAnimation.setDuration(300);
		
		// アニメーション完了時のリスナー設定
		pointAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				point1View.clearAnimation();
				
				if ((pendingMessages != null) && (pendingMessages.size() > 0)) {
					String message = pendingMessages.get(pendingMessages.size()-1);
					pendingMessages.remove(pendingMessages.size()-1);
					showPoint1(message);
					return;
				}
				
				point1View.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationStart(Animation arg0) {
				point1View.setVisibility(View.VISIBLE);
			}
		});
		
		point1View.bringToFront();
		
		// ポイントの表示
		point1View.startAnimation(pointAnimation);
	}
	
	private void showPoint3(final String message, long delay) {
		if (point3View == null) return;
		
		point3View.setVisibility(View.INVISIBLE);
		point3View.setText(message);
		
		// アニメーションの作成
		TranslateAnimation pointAnimation = new TranslateAnimation(0, 0, 0, (int)((GBApplication)context).getScreenLayoutHelper().toPixel(-20));
		pointAnimation.setDuration(300);
		
		// アニメーション完了時のリスナー設定
		pointAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				point3View.clearAnimation();
				
				if ((pendingMessages != null) && (pendingMessages.size() > 0)) {
					String message = pendingMessages.get(pendingMessages.size()-1);
					pendingMessages.remove(pendingMessages.size()-1);
					showPoint3(message, 0);
					return;
				}
				
				point3View.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationStart(Animation arg0) {
				point3View.setVisibility(View.VISIBLE);
			}
		});
		
		point3View.bringToFront();
		
		// ポイントの表示
		if (delay != 0) {
			DelayedAction delayed = new DelayedAction(delay, new ResultCallback() {
				@Override
				public void onFinish(Object param) {
					if (point3View != null) {
						point3View.startAnimation(pointAnimation);
					}
				}
			});
			delayed.start();
		}
		else point3View.startAnimation(pointAnimation);
	}
	
	public void showMessage(String message) {
		// A slot counts as free only while its view is GONE, so the layout must start these views
		// GONE; otherwise every message is queued and never shown.
		if ((point1View != null) && (point1View.getVisibility() == View.GONE)) {
			point1View.setOutlineTextAlign(2);
			showPoint1(message);
		}
		else if ((point2View != null) && (point2View.getVisibility() == View.GONE)) {
			point2View.setOutlineTextAlign(2);
			showPoint2(message, 200);
		}
		else if ((point3View != null) && (point3View.getVisibility() == View.GONE)) {
			point3View.setOutlineTextAlign(2);
			showPoint3(message, 400);
		}
		else pendingMessages.add(0, message);
	}
}
