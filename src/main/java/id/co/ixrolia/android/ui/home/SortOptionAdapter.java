package id.co.ixrolia.android.ui.home;

import android.content.Context;
import android.widget.ArrayAdapter;

import id.co.ixrolia.android.R;

/**
 * Adapter of the sort spinner. Each option is a plain text row; only its position is sent.
 */
public class SortOptionAdapter extends ArrayAdapter<String> {

    public SortOptionAdapter(Context context, String[] items) {
        super(context, R.layout.item_sort_option, items);
        setDropDownViewResource(R.layout.item_sort_option);
    }
}
