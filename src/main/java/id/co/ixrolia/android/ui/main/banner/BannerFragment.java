/*
 * Shows one banner image. newInstance stores the picture path in the fragment's arguments, and
 * onCreateView prefixes that path with a fixed server base and loads it with Glide, showing the
 * default image while loading and on error.
 */
package id.co.ixrolia.android.ui.main.banner;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import id.co.ixrolia.android.R;

/**
 * One banner page. The stored picture is a path on the server, like the category icons.
 */
public class BannerFragment extends Fragment {

    /**
     * Passing the path through arguments rather than a field lets the framework restore it when it
     * recreates the fragment.
     */
    public static BannerFragment newInstance(String picture) {
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putString("picture", picture);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_banner, container, false);
        ImageView ivBanner = view.findViewById(R.id.ivBanner);

        // The stored path is appended as it is, so "img/a.png" becomes the base followed by
        // "img/a.png"; a null argument would be appended as the text "null".
        Glide.with(getContext())
                .load("http://203.0.113.10/ixrolia/" + getArguments().getString("picture"))
                .placeholder(R.mipmap.img_default)
                .error(R.mipmap.img_default)
                .into(ivBanner);

        return view;
    }
}
