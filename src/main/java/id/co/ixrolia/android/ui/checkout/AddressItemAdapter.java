package id.co.ixrolia.android.ui.checkout;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner rows for the address form. Item 0 is always the "not selected" placeholder.
 */
public class AddressItemAdapter extends ArrayAdapter<String> {

    public AddressItemAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
