/*
 * Shows one intro page: an image and a text taken from the resource ids in a `ResTextImage`.
 * `newInstance` stores the item in a field, and the instance state carries it as a Parcelable when
 * the fragment is recreated. A zero id means "none".
 */
package mn.greenlink.zooog.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.object.ResTextImage;

public final class IntroFragment extends Fragment {
	private static final String KEY_CONTENT = "IntroFragment:data";

	/**
	 * Sets the field directly instead of using fragment arguments; `onSaveInstanceState` and
	 * `onCreate` keep the item across recreation.
	 */
	public static IntroFragment newInstance(ResTextImage item) {
		IntroFragment fragment = new IntroFragment();
		fragment.item = item;
		return fragment;
	}

	private ResTextImage item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the item saved in `onSaveInstanceState`; a fresh fragment keeps the one given
		// to `newInstance`.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			item = savedInstanceState.getParcelable(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_intro, container, false);
		ImageView img = (ImageView) rootView.findViewById(R.id.image);
		// With `resImage` 0 the layout's own image is left in place.
		if(item.resImage!=0) {
			img.setImageResource(item.resImage);
		}
	    TextView text = (TextView) rootView.findViewById(R.id.text);
	    TextView text2 = (TextView) rootView.findViewById(R.id.text2);
		if(item.resText!=0) {
			text.setText(item.resText);
		} else {
			text.setVisibility(View.GONE);
			text2.setVisibility(View.GONE);
		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(KEY_CONTENT, item);
	}
}
