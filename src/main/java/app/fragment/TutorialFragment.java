/*
 * Pager-based tutorial with arrow buttons and five page indicators. Swipes and arrow taps both
 * change the pager page. onPageSelected then plays a sound, stores the position in currentPage and
 * refreshes the indicators, except that reaching position 5 sends TutorialNext to the host
 * instead. The touch lock taken by an arrow tap is released once the pager scroll becomes idle.
 */
package app.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.define.FragmentEventCode;
import app.define.SeData;
import app.pager.TutorialPagerAdapter;

import com.jalmetor.gomipoi.R;

import common.fragment.BaseFragment;

public class TutorialFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener{
	/**
	 * Position shown by the indicators, 0 to 4. The arrows change it first and then ask the pager
	 * to scroll there.
	 */
	private int currentPage = 0;

	private ViewPager 		viewPager;
	private ImageButton 	prevButton;
	private ImageButton 	nextButton;
	private ImageView 	page1Indicator;
	private ImageView 	page2Indicator;
	private ImageView 	page3Indicator;
	private ImageView 	page4Indicator;
	private ImageView 	page5Indicator;

	public static String getTitle(Context context) {
		return context.getString(R.string.fragment_name_tutorial);
	}

	public static TutorialFragment newInstance() {
		TutorialFragment fragment = new TutorialFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
		if (view == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		if (viewPager != null) {
			// Uses the child fragment manager because the pages are fragments nested inside this
			// one.
			viewPager.setAdapter(new TutorialPagerAdapter(getChildFragmentManager()));
			viewPager.addOnPageChangeListener(this);
		}

		prevButton = (ImageButton) view.findViewById(R.id.buttonArrowLeft);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		nextButton = (ImageButton) view.findViewById(R.id.buttonArrowRight);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		page1Indicator = (ImageView)view.findViewById(R.id.imageViewPage1);
		page2Indicator = (ImageView)view.findViewById(R.id.imageViewPage2);
		page3Indicator = (ImageView)view.findViewById(R.id.imageViewPage3);
		page4Indicator = (ImageView)view.findViewById(R.id.imageViewPage4);
		page5Indicator = (ImageView)view.findViewById(R.id.imageViewPage5);

		// Reset so that, when the view is built, the left arrow is hidden and the first indicator
		// is selected.
		currentPage = 0;
		updateIndicators();

		return view;
	}

	@Override
	public void onDestroyView() {
		if (prevButton != null) {
			prevButton.setOnClickListener(null);
		}

		if (nextButton != null) {
			nextButton.setOnClickListener(null);
		}

		if (viewPager != null) {
			// The listener and the adapter are removed so the pager no longer refers to this
			// fragment or its child pages once the view is destroyed.
			viewPager.clearOnPageChangeListeners();
			viewPager.setAdapter(null);
		}

		super.onDestroyView();
	}

	// ViewPager
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position) {
        if (getBaseActivity() != null) {
            getBaseActivity().getSoundManager().play(SeData.PAGE);
        }

		// Position 5 lies past the five indicators. Selecting it stops nested scrolling on API 21
		// and up and tells the host to move on, leaving currentPage and the indicators as they
		// were.
		if (5 == position) {
			if (viewPager != null && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				viewPager.stopNestedScroll();
			}
			sendFragmentEvent(FragmentEventCode.TutorialNext, null);
			return;
		}

		this.currentPage = position;
		updateIndicators();
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				// Only the idle state unlocks touch, so an arrow tap stays locked until the scroll
				// it started has settled.
				unlockTouch();
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				break;
			default:
				break;
		}
	}
	// ViewPager

	// OnClickListener
	@Override
	public void onClick(View view) {
		if (isTouchLocked()) {
			return;
		}
		lockTouch();

        if (getBaseActivity() != null) {
            getBaseActivity().getSoundManager().play(SeData.YES);
        }

        switch (view.getId()) {
            case R.id.buttonArrowLeft:
                if (viewPager == null) {
                    return;
                }
                // Example: on page 2 the left arrow sets currentPage to 1 and scrolls there; the
                // indicators change when onPageSelected fires.
                currentPage--;
                break;
            case R.id.buttonArrowRight:
                currentPage++;
                if (viewPager == null) {
                    return;
                }
                break;
            default:
                unlockTouch();
                return;
        }

        // Smooth scroll; the onPageSelected that follows updates the indicators, and the idle
        // scroll state releases the touch lock.
        viewPager.setCurrentItem(currentPage, true);
    }
	// OnClickListener

	private void updateIndicators()
    {
        // The left arrow is removed with GONE on page 0, since there is no earlier page to go back
        // to.
        if (prevButton != null) {
            prevButton.setVisibility(((currentPage == 0) ? View.GONE : View.VISIBLE));
        }

        if (page1Indicator != null) {
            page1Indicator.setSelected((currentPage == 0));
        }

        if (page2Indicator != null) {
            page2Indicator.setSelected((currentPage == 1));
        }

        if (page3Indicator != null) {
            page3Indicator.setSelected((currentPage == 2));
        }

        if (page4Indicator != null) {
            page4Indicator.setSelected((currentPage == 3));
        }

        if (page5Indicator != null) {
            page5Indicator.setSelected((currentPage == 4));
        }
    }
}
