/*
 * One tutorial page, where the index from the arguments selects the description string and the
 * image shown. newInstance stores the index along with its decimal text. onCreateView inflates the
 * layout and fills in the text and image for that index.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmetor.gomipoi.R;

import common.fragment.BaseFragment;

public class TutorialPageFragment extends BaseFragment
{
	/**
	 * The keys are fixed, so newInstance and the getters below agree also in a new process.
	 */
	private static final String ARG_INDEX = "#1#";
	private static final String ARG_TEXT  = "#2#";

	public static TutorialPageFragment newInstance(int index)
	{
		TutorialPageFragment fragment = new TutorialPageFragment();
		Bundle bundle = new Bundle();

		bundle.putInt(ARG_INDEX, index);
		bundle.putString(ARG_TEXT, String.valueOf(index));

		fragment.setArguments(bundle);

		return fragment;
	}

    /**
     * Returns true to the base class, since these pages live inside the tutorial's pager.
     */
    @Override
    protected boolean isChildFragment() {
        return true;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the returned view is attached by the pager's container.
		View view = inflater.inflate(R.layout.fragment_tutorial_pager, null);
		if (view == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		TextView descriptionText = (TextView)view.findViewById(R.id.textViewDescript);
		if (descriptionText != null) {
			descriptionText.setText(getDescriptionRes());
		}

        ImageView descImage = (ImageView)view.findViewById(R.id.imageViewTutorial);
        if (descImage != null) {
            descImage.setImageResource(getImageRes());
        }

		return view;
	}

	private int getDescriptionRes()
	{
		Bundle bundle = getArguments();

		// Strings are shifted by one: index 0 shows tutorial_1 and index 4 shows tutorial_5, while
		// any other index keeps tutorial_0.
		int descriptionRes = R.string.tutorial_0;
		switch (bundle.getInt(ARG_INDEX)) {
			case 0:
				descriptionRes = R.string.tutorial_1;
				break;
			case 1:
				descriptionRes = R.string.tutorial_2;
				break;
            case 2:
                descriptionRes = R.string.tutorial_3;
                break;
            case 3:
                descriptionRes = R.string.tutorial_4;
                break;
            case 4:
                descriptionRes = R.string.tutorial_5;
                break;
			default:
				break;
		}

		return descriptionRes;
	}

    private int getImageRes()
    {
        Bundle bundle = getArguments();

        // Indices outside 0 to 4 keep 0 instead of a drawable id.
        int imageRes = 0;
        switch (bundle.getInt(ARG_INDEX)) {
            case 0:
                imageRes = R.drawable.tutorial1;
                break;
            case 1:
                imageRes = R.drawable.tutorial2;
                break;
            case 2:
                imageRes = R.drawable.tutorial3;
                break;
            case 3:
                imageRes = R.drawable.tutorial4;
                break;
            case 4:
                imageRes = R.drawable.tutorial5;
                break;
            default:
                break;
        }

        return imageRes;
    }
}
