/*
 * One intro page. Its index is passed in the arguments bundle, and onCreateView uses it to choose
 * a background colour and two drawables, which Glide loads into the two image views.
 */
package id.co.ixrolia.android.ui.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import id.co.ixrolia.android.R;

public class IntroFragment extends Fragment {
	/**
	 * Copied from the arguments in onCreateView; it stays 0 until then.
	 */
	int position;

	/**
	 * The position goes in the arguments bundle, not a constructor, so the framework can restore
	 * it when it re-creates the fragment.
	 */
	public static IntroFragment newInstance(int position) {
		IntroFragment fragment = new IntroFragment();
		Bundle args = new Bundle();
		args.putInt("intro_position", position);
		fragment.setArguments(args);

		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.intro_page, container, false);

		LinearLayout introContainer = (LinearLayout) view.findViewById(R.id.intro_container);
		ImageView mainImage = (ImageView) view.findViewById(R.id.main_image);
		ImageView secondImage = (ImageView) view.findViewById(R.id.second_image);

		// getArguments() is used without a null check, so the fragment must be created through
		// newInstance.
		position = getArguments().getInt("intro_position");

		// Positions 0 to 3 each pick their own colour and image pair. Any other value leaves the
		// layout's defaults, and the images are not loaded.
		switch (position) {
			case 0:
				//first page
				introContainer.setBackgroundResource(R.color.bg_screen1);
				Glide.with(getContext()).load(R.drawable.intro_image_1).into(mainImage);
				Glide.with(getContext()).load(R.drawable.intro_text_1).into(secondImage);
				break;
			case 1:
				//second page
				introContainer.setBackgroundResource(R.color.bg_screen2);
				Glide.with(getContext()).load(R.drawable.intro_image_2).into(mainImage);
				Glide.with(getContext()).load(R.drawable.intro_text_2).into(secondImage);
				break;
			case 2:
				//third page
				introContainer.setBackgroundResource(R.color.bg_screen3);
				Glide.with(getContext()).load(R.drawable.intro_image_3).into(mainImage);
				Glide.with(getContext()).load(R.drawable.intro_text_3).into(secondImage);
				break;
			case 3:
				//fourth page
				introContainer.setBackgroundResource(R.color.bg_screen4);
				Glide.with(getContext()).load(R.drawable.intro_image_4).into(mainImage);
				Glide.with(getContext()).load(R.drawable.intro_text_4).into(secondImage);
				break;
		}

		return view;
	}

	/**
	 * Returns the field set in onCreateView, so it reads 0 before the view is created.
	 */
	public int getPosition() {
		return position;
	}


}
