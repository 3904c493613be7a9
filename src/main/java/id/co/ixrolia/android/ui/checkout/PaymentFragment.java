/*
 * Loads the available payment methods from the server with an asynchronous Retrofit call and
 * reveals one row for each method whose title matches credit card, transfer or cash on delivery.
 * Tapping a row sets paymentType, and setSelected redraws the three rows so that only the matching
 * entry is highlighted and its HTML description is shown. paymentList links the two paths: the
 * response handler fills it, and setSelected searches it. The request is kept in a field so
 * onDestroyView can cancel it, and the failure handler stays silent for that cancellation.
 */
package id.co.ixrolia.android.ui.checkout;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.model.request.Payment;
import id.co.ixrolia.android.model.request.PaymentResponse;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.util.ResourcesUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host must be CheckOutActivity, because the response handler casts getActivity() to it to
 * read the payment type that was chosen earlier.
 */
public class PaymentFragment extends Fragment implements View.OnClickListener {

    private final String TAG = getClass().getName();

    private Context context;

    /**
     * onClick sets this code: 1 is cash on delivery, 2 is transfer and 3 is credit card. Its
     * initial 0 matches no branch in setSelected, so nothing is highlighted.
     */
    public int paymentType ;
    /**
     * Holds the server title of the entry that matched the last selection, and keeps its old value
     * when no entry matches.
     */
    public String paymentDetail;


    private LinearLayout llCC;
    private LinearLayout llCOD;
    private LinearLayout llTransfer;
    private TextView tvPaymentNoteCC;
    private TextView tvPaymentNoteCOD;
    private TextView tvPaymentNoteTransfer;
    private ProgressBar pbPaymentMethod;

    private TextView textCC;
    private TextView textCOD;
    private TextView textTransfer;

    private ImageView imageIndicatorCC;
    private ImageView imageIndicatorCOD;
    private ImageView imageIndicatorTransfer;

    /**
     * Held so that onDestroyView can cancel a request that is still pending.
     */
    private Call<PaymentResponse> call;

    /**
     * Stays null until a response with message "success" arrives; clicks cannot reach setSelected
     * before then, because the clickable rows only become visible after this list is assigned.
     */
    private List<Payment> paymentList;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_payment, container, false);
        // Kept for the error toasts, which run later inside the Retrofit callback.
        context = getActivity();

        llCC = (LinearLayout) v.findViewById(R.id.llCC);
        llCOD = (LinearLayout) v.findViewById(R.id.llCOD);
        llTransfer = (LinearLayout) v.findViewById(R.id.llTransfer);

        tvPaymentNoteCC = (TextView) v.findViewById(R.id.tvPaymentNoteCC);
        tvPaymentNoteCOD = (TextView) v.findViewById(R.id.tvPaymentNoteCOD);
        tvPaymentNoteTransfer = (TextView) v.findViewById(R.id.tvPaymentNoteTransfer);

        pbPaymentMethod = (ProgressBar) v.findViewById(R.id.pbPaymentMethod);

        textCC = (TextView) v.findViewById(R.id.textCC);
        textCOD = (TextView) v.findViewById(R.id.textCOD);
        textTransfer = (TextView) v.findViewById(R.id.textTransfer);

        imageIndicatorCC = (ImageView) v.findViewById(R.id.imageIndicatorCC);
        imageIndicatorCOD = (ImageView) v.findViewById(R.id.imageIndicatorCOD);
        imageIndicatorTransfer = (ImageView) v.findViewById(R.id.imageIndicatorTransfer);

        /*at default all payment methods are hidden
        * they are set to visible based on what the server returns*/
        llCC.setVisibility(View.GONE);
        llCOD.setVisibility(View.GONE);
        llTransfer.setVisibility(View.GONE);

        // The fragment handles all three rows itself, and onClick maps the view id to a payment
        // code.
        llCC.setOnClickListener(this);
        llCOD.setOnClickListener(this);
        llTransfer.setOnClickListener(this);

        /*
        *
        *call all available payment method
        * */
        getPaymentMethod();


        return v;
    }

    /**
     * Resets every row to the unselected look (white oval, grey text, hidden note) and then
     * highlights at most one. A code that matches no title leaves all rows unselected.
     */
    private void setSelected(int paymentType) {
        Glide.with(getActivity()).load(R.mipmap.oval_white).into(imageIndicatorCC);
        Glide.with(getActivity()).load(R.mipmap.oval_white).into(imageIndicatorCOD);
        Glide.with(getActivity()).load(R.mipmap.oval_white).into(imageIndicatorTransfer);
        textCC.setTextColor(ResourcesUtil.getColor(getActivity(), R.color.dark_grey_blue));
        textTransfer.setTextColor(ResourcesUtil.getColor(getActivity(), R.color.dark_grey_blue));
        textCOD.setTextColor(ResourcesUtil.getColor(getActivity(), R.color.dark_grey_blue));
        tvPaymentNoteCC.setVisibility(View.GONE);
        tvPaymentNoteTransfer.setVisibility(View.GONE);
        tvPaymentNoteCOD.setVisibility(View.GONE);
        // Stops at the first entry whose title contains the keyword for the requested code. For
        // example, with titles "Bank Transfer" and "Credit Card" and code 3, index 0 matches no
        // branch because the code is not 2, and index 1 matches the credit card branch.
        for(int i = 0; i < paymentList.size() ; i++){
            if(paymentList.get(i).getTitle().toLowerCase().contains("credit card") && paymentType == 3) {
                paymentDetail = paymentList.get(i).getTitle();
                Glide.with(getActivity()).load(R.mipmap.oval_red).into(imageIndicatorCC);
                textCC.setTextColor(ResourcesUtil.getColor(getActivity(), R.color.brick));
                tvPaymentNoteCC.setVisibility(View.VISIBLE);
                tvPaymentNoteCC.setText(ResourcesUtil.getTextFromHtml(paymentList.get(i).getDescription()));
                break;
            }else if (paymentList.get(i).getTitle().toLowerCase().contains("transfer") && paymentType == 2){
                paymentDetail = paymentList.get(i).getTitle();
                Glide.with(getActivity()).load(R.mipmap.oval_red).into(imageIndicatorTransfer);
                textTransfer.setTextColor(ResourcesUtil.getColor(getActivity(), R.color.brick));
                tvPaymentNoteTransfer.setVisibility(View.VISIBLE);
                tvPaymentNoteTransfer.setText(ResourcesUtil.getTextFromHtml(paymentList.get(i).getDescription()));
                break;
            }else if (paymentList.get(i).getTitle().toLowerCase().contains("cash on delivery") && paymentType == 1) {
                paymentDetail = paymentList.get(i).getTitle();
                Glide.with(getActivity()).load(R.mipmap.oval_red).into(imageIndicatorCOD);
                textCOD.setTextColor(ResourcesUtil.getColor(getActivity(), R.color.brick));
                tvPaymentNoteCOD.setVisibility(View.VISIBLE);
                tvPaymentNoteCOD.setText(Html.fromHtml(paymentList.get(i).getDescription()));
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // An unlisted id keeps the previous paymentType, and setSelected still runs and redraws
        // the same state.
        switch (v.getId()){
            case R.id.llCC:
                paymentType = 3;
                break;
            case R.id.llCOD:
                paymentType = 1;
                break;
            case R.id.llTransfer:
                paymentType = 2;
                break;
        }
        setSelected(paymentType);
    }

    /**
     * Shows the progress bar and enqueues the request; Retrofit on Android delivers the callback
     * on the main thread, so the handler can touch views directly.
     */
    private void getPaymentMethod(){
        pbPaymentMethod.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        call = apiService.getPaymentMethod();
        call.enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                if(response.isSuccessful()){
                    PaymentResponse paymentResponse = response.body();
                    // Case-sensitive exact match. Any other message is shown as a toast, and then
                    // the list stays null, the rows stay hidden and the progress bar keeps
                    // spinning.
                    if(paymentResponse.getMessage().equals("success")){
                        paymentList = paymentResponse.getData();
                        int num = paymentList.size();
                        pbPaymentMethod.setVisibility(View.GONE);
                        // The else-if order means a title is matched against credit card first,
                        // then transfer, then cash on delivery; titles with none of these are
                        // ignored, and duplicates just reveal the same row again.
                        for(int i = 0; i < num; i++) {
                            Payment data = paymentList.get(i);
                            if(data.getTitle().toLowerCase().contains("credit card")){
                                llCC.setVisibility(View.VISIBLE);
                            }else if (data.getTitle().toLowerCase().contains("transfer")){
                                llTransfer.setVisibility(View.VISIBLE);
                            }else if (data.getTitle().toLowerCase().contains("cash on delivery")) {
                                llCOD.setVisibility(View.VISIBLE);
                            }
                        }
                        // Runs only after the rows are revealed, and re-applies the payment type
                        // held by the host activity so the highlight reflects it.
                        setSelected(((CheckOutActivity)getActivity()).paymentType);
                    }else {
                        Toast.makeText(getActivity(), paymentResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }else{
                    // For a non-2xx response, ErrorUtils parses the error body into the message
                    // that is shown.
                    Toast.makeText(context, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                // A cancellation from onDestroyView lands here, and skipping the toast keeps it
                // quiet.
                if (!call.isCanceled()) {
                    Toast.makeText(context, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling makes Retrofit report onFailure with isCanceled() true, which the callback
        // ignores.
        call.cancel();
    }

}
