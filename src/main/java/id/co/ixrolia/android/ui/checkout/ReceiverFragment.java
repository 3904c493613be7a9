/*
 * Builds the receiver step of checkout. onCreateView prefills two text fields, preferring the
 * receiverModel held by CheckOutActivity and otherwise using the stored user name and phone.
 * getReceiver later reads the fields back into a ReceiverModel, so it depends on onCreateView
 * having run first, because the fields are only assigned there.
 */
package id.co.ixrolia.android.ui.checkout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.ReceiverModel;

/**
 * Checkout's information step: the receiver's name and phone, filled from the activity's earlier
 * choice or else from the signed-in user.
 */
public class ReceiverFragment extends Fragment {

    private EditText editReceiverName;
    private EditText editReceiverPhone;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_receiver, container, false);
        editReceiverName = (EditText) v.findViewById(R.id.editReceiverName);
        editReceiverPhone = (EditText) v.findViewById(R.id.editReceiverPhone);

        // The cast requires the host activity to be a CheckOutActivity; any other host throws
        // ClassCastException here.
        ReceiverModel receiverModel = ((CheckOutActivity) getActivity()).receiverModel;
        if (receiverModel != null) {
            editReceiverName.setText(receiverModel.getName());
            editReceiverPhone.setText(receiverModel.getPhoneNumber());
        } else {
            StoragePreference preference = StoragePreference.getInstance(getActivity());
            // First and last name are joined with a space and then trimmed, so an empty last name
            // leaves no trailing space.
            editReceiverName.setText((preference.getString("user_name") + " " + preference.getString("user_last_name")).trim());
            editReceiverPhone.setText(preference.getString("user_phone_number").trim());
        }
        return v;
    }

    /**
     * The receiver as entered, or null when the name or the phone is empty.
     */
    public ReceiverModel getReceiver() {
        String name = editReceiverName.getText().toString().trim();
        String phone = editReceiverPhone.getText().toString().trim();
        // Both values were trimmed first, so input made only of spaces counts as empty and yields
        // null.
        if (name.isEmpty() || phone.isEmpty()) {
            return null;
        }
        return new ReceiverModel(name, phone);
    }
}
