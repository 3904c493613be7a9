/*
 * Shows a strip of 30 day chips starting today and, for the chosen day, fetches and lists delivery
 * time slots from the API. Creating the view builds the chips, checks whether any cart product
 * with a positive numRealInBowl is a pre-order, and then either fetches the pre-order rules or
 * selects a day at once. setSelectedDate validates the day, restyles the chips, stores the 1-based
 * day in scheduleModel and calls getTime. The time request fills a TimeAdapter whose clicks come
 * back through onItemClicked. A choice already held in the host CheckOutActivity's scheduleModel
 * is restored, and in-flight calls are cancelled when the view is destroyed.
 */
package id.co.ixrolia.android.ui.checkout;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.model.ScheduleModel;
import id.co.ixrolia.android.model.realm.Product;
import id.co.ixrolia.android.model.request.ListTimeResponse;
import id.co.ixrolia.android.model.request.PreOrderDay;
import id.co.ixrolia.android.model.request.PreOrderDayResponse;
import id.co.ixrolia.android.model.request.TimeModel;
import id.co.ixrolia.android.ui.checkout.address.TimeAdapter;
import id.co.ixrolia.android.util.DateUtil;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.util.LogUtil;
import id.co.ixrolia.android.util.ResourcesUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScheduleFragment extends Fragment implements View.OnClickListener, TimeAdapter.OnTimeItemClickListener{
    /**
     * Number of day chips, and the size of the parallel arrays below. Index i always means today
     * plus i days.
     */
    private final int NUMBER_OF_DAYS = 30;

    /**
     * Current choice: the date is stored as the chip index plus one, so a value of 0 or less means
     * no day is chosen. The time is the selected slot or null.
     */
    public ScheduleModel scheduleModel = new ScheduleModel();

    /**
     * Pre-order rules from the server, or null until getPreOrderDay succeeds. setSelectedDate
     * reads its limit days and its allowed weekdays.
     */
    private PreOrderDay preOrderDay;

    private ProgressBar pbTime;
    private RecyclerView rvTime;
    private TimeAdapter timeAdapter;
    private Button btnRefresh;

    private Realm realm;

    private final String TAG = getClass().getName();
    private Context context;

    /**
     * Parallel per-chip views, indexed by day offset from today.
     */
    private TextView[] textDayDate = new TextView[NUMBER_OF_DAYS];
    private TextView[] textDate = new TextView[NUMBER_OF_DAYS];
    private LinearLayout[] llDayDate = new LinearLayout[NUMBER_OF_DAYS];
    /**
     * View ids given to the chips; each id equals its index, so onClick can map a clicked view
     * back to its day.
     */
    private int[] llDayDateIds = new int[NUMBER_OF_DAYS];

    /**
     * Both calls are kept so onDestroyView can cancel them if they are still running.
     */
    private Call<ListTimeResponse> call;
    private Call<PreOrderDayResponse> preOrderDayCall;

    /**
     * True when at least one cart product is a pre-order. Selection is then limited to allowed
     * weekdays past the limit.
     */
    private boolean isPreOrder = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for colour lookups and toasts in the callbacks.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedule, container, false);

        View itemDateDay;
        LinearLayout itemDateDayContainer = v.findViewById(R.id.item_date_day_container);

        for (int i = 0 ; i < NUMBER_OF_DAYS ; i++) {
            // Each chip is inflated without attaching it, and then added to the chip container by
            // hand.
            itemDateDay = inflater.inflate(R.layout.item_date_day, container, false);
            textDayDate[i] = itemDateDay.findViewById(R.id.textDayDate);
            textDate[i] = itemDateDay.findViewById(R.id.textDate);
            llDayDate[i] = itemDateDay.findViewById(R.id.llDayDate);
            llDayDateIds[i] = i;
            // Replaces the layout id with the index, which is what onClick compares against.
            llDayDate[i].setId(llDayDateIds[i]);

            itemDateDayContainer.addView(itemDateDay);
        }

        pbTime = v.findViewById(R.id.pbTime);
        rvTime = v.findViewById(R.id.rvTime);
        btnRefresh = v.findViewById(R.id.btnRefresh);

        realm = Realm.getDefaultInstance();

        btnRefresh.setOnClickListener(this);

        rvTime.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Only cart entries with a positive numRealInBowl count toward the pre-order check.
        RealmResults<Product> productRealmResults = realm.where(Product.class).greaterThan("numRealInBowl", 0).findAll();
        int numProduct = productRealmResults.size();

        for (int i = 0 ; i < numProduct ; i++) {
            if (productRealmResults.get(i).isPreOrder()) {
                isPreOrder = true;
                break;
            }
        }

        Calendar calendar = Calendar.getInstance();
        // The calendar moves forward one day per chip, so chip 0 is today and chip 29 is 29 days
        // ahead. DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives DateUtil an index from 0 for
        // Sunday to 6 for Saturday.
        for (int i = 0 ; i < NUMBER_OF_DAYS ; i++) {
            if (i > 0) {
                calendar.add(Calendar.DAY_OF_MONTH,1);
            }
            textDate[i].setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            textDayDate[i].setText(DateUtil.getNameDay(calendar.get(Calendar.DAY_OF_WEEK)-1));
            llDayDate[i].setOnClickListener(this);
        }

        // For pre-orders the selection waits for the rules reply. Otherwise a stored date is
        // restored as date minus one (stored 4 selects chip 3), and with no stored date chip 0 is
        // selected.
        if (isPreOrder) {
            getPreOrderDay();
        } else {
            if (((CheckOutActivity)getActivity()).scheduleModel != null) {
                if (((CheckOutActivity)getActivity()).scheduleModel.getDate() > 0) {
                    setSelectedDate(((CheckOutActivity)getActivity()).scheduleModel.getDate() - 1);
                } else {
                    setSelectedDate(0);
                }
            } else {
                setSelectedDate(0);
            }
        }

        return v;
    }

    private void setSelectedDate(int selectedDate) {
        // Pre-order days that never arrived are asked for first; their reply selects a day.
        if (isPreOrder && preOrderDay == null) {
            getPreOrderDay();
            return;
        }
        // Earliest allowed moment: now plus the pre-order limit in days. It stays now when there
        // are no rules.
        Calendar calendarMax = Calendar.getInstance();
        int preOrderLimitDays = 0;

        if (preOrderDay != null) {
            preOrderLimitDays = preOrderDay.getPreOrderLimitDays();
        }

        calendarMax.add(Calendar.DAY_OF_MONTH, preOrderLimitDays);

        Calendar calendar = Calendar.getInstance();
        // The requested day is today plus the chip index.
        calendar.add(Calendar.DAY_OF_MONTH, selectedDate);
        String month;
        // Calendar.MONTH is zero-based, so it is shifted by one and zero-padded. Month index 2
        // becomes "03", and day 5 becomes "05", which yields the yyyy-MM-dd form sent to the
        // server.
        if (calendar.get(Calendar.MONTH)+1 < 10) {
            month  = "0"+(calendar.get(Calendar.MONTH)+1);
        } else {
            month = String.valueOf(calendar.get(Calendar.MONTH)+1);
        }
        String date;
        if (calendar.get(Calendar.DATE) < 10) {
            date = "0"+calendar.get(Calendar.DATE);
        } else {
            date = String.valueOf(calendar.get(Calendar.DATE));
        }

        if (isPreOrder) {
            // A pre-order day is accepted only when it is at or after the limit and its weekday
            // index, with 0 for Sunday, is in the allowed list. Otherwise nothing is stored or
            // fetched.
            if (calendar.after(calendarMax) || calendar.equals(calendarMax)) {
                boolean showDate = false;
                for (int i = 0 ; i < preOrderDay.getPreOrderDays().size() ; i++) {
                    if (calendar.get(Calendar.DAY_OF_WEEK)-1 == preOrderDay.getPreOrderDays().get(i)) {
                        showDate = true;
                    }
                }

                if (showDate) {
                    // Stored one-based so that 0 can stand for no selection.
                    scheduleModel.setDate(selectedDate + 1);

                    // The selected chip is drawn bold in brick, and every other chip normal in
                    // black.
                    for (int i = 0 ; i < NUMBER_OF_DAYS ; i++) {
                        if (selectedDate == i) {
                            textDate[i].setTypeface(null, Typeface.BOLD);
                            textDayDate[i].setTypeface(null, Typeface.BOLD);
                            textDate[i].setTextColor(ResourcesUtil.getColor(context, R.color.brick));
                            textDayDate[i].setTextColor(ResourcesUtil.getColor(context, R.color.brick));
                        } else {
                            textDate[i].setTypeface(null, Typeface.NORMAL);
                            textDayDate[i].setTypeface(null, Typeface.NORMAL);
                            textDate[i].setTextColor(ResourcesUtil.getColor(context, R.color.black));
                            textDayDate[i].setTextColor(ResourcesUtil.getColor(context, R.color.black));
                        }
                    }

                    getTime(calendar.get(Calendar.YEAR) + "-" + month + "-" + date, selectedDate);
                }

                // Grey out the days that cannot be chosen for a pre-order delivery
                Calendar dayCalendar;
                // Runs whenever the chosen day is past the limit, even if it was rejected. It
                // greys each chip that is not strictly after the limit on an allowed weekday.
                // Chips that pass keep whatever style they already had.
                for (int i = 0 ; i < NUMBER_OF_DAYS ; i++) {
                    dayCalendar = Calendar.getInstance();
                    dayCalendar.add(Calendar.DAY_OF_MONTH,i);

                    int numData = preOrderDay.getPreOrderDays().size();
                    boolean isFind = false;

                    for (int j = 0 ; j < numData ; j++) {
                        LogUtil.d(TAG, dayCalendar.get(Calendar.DAY_OF_WEEK)-1 + " == " + String.valueOf(preOrderDay.getPreOrderDays().get(j)));
                        if (dayCalendar.after(calendarMax) && dayCalendar.get(Calendar.DAY_OF_WEEK)-1 == preOrderDay.getPreOrderDays().get(j))
                            isFind = true;
                    }
                    if (!isFind) {
                        textDate[i].setTypeface(null, Typeface.NORMAL);
                        textDayDate[i].setTypeface(null, Typeface.NORMAL);
                        textDate[i].setTextColor(ResourcesUtil.getColor(context, R.color.warm_grey_three));
                        textDayDate[i].setTextColor(ResourcesUtil.getColor(context, R.color.warm_grey_three));
                    }
                }
            }
        } else {
            scheduleModel.setDate(selectedDate + 1);

            for (int i = 0 ; i < NUMBER_OF_DAYS ; i++) {
                if (selectedDate == i) {
                    textDate[i].setTypeface(null, Typeface.BOLD);
                    textDayDate[i].setTypeface(null, Typeface.BOLD);
                    textDate[i].setTextColor(ResourcesUtil.getColor(context, R.color.brick));
                    textDayDate[i].setTextColor(ResourcesUtil.getColor(context, R.color.brick));
                } else {
                    textDate[i].setTypeface(null, Typeface.NORMAL);
                    textDayDate[i].setTypeface(null, Typeface.NORMAL);
                    textDate[i].setTextColor(ResourcesUtil.getColor(context, R.color.black));
                    textDayDate[i].setTextColor(ResourcesUtil.getColor(context, R.color.black));
                }
            }

            getTime(calendar.get(Calendar.YEAR) + "-" + month + "-" + date, selectedDate);
        }
    }

    @Override
    public void onClick(View view) {
        // Day chips are found by their index ids; the refresh button reselects chip 0. Clearing
        // the activity's scheduleModel makes getTime use the fresh-selection rules, not a restored
        // slot.
        int id = view.getId();
        for (int i = 0 ; i < NUMBER_OF_DAYS ; i++) {
            if (id == llDayDate[i].getId()) {
                ((CheckOutActivity)getActivity()).scheduleModel = null;
                setSelectedDate(i);
                break;
            } else if (id == R.id.btnRefresh) {
                ((CheckOutActivity)getActivity()).scheduleModel = null;
                setSelectedDate(0);
                break;
            }
        }
    }

    private void getTime(String date, int selectedDate) {
        // While loading, only the progress bar is visible. Each reply path then shows either the
        // list or the refresh button.
        pbTime.setVisibility(View.VISIBLE);
        rvTime.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.GONE);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        final HashMap<String, String> params = new HashMap<>();
        params.put("delivery_date", date);
        LogUtil.d(TAG, "Get time params : " + params.toString());
        call = apiService.getTime(params);
        call.enqueue(new Callback<ListTimeResponse>() {
            @Override
            public void onResponse(Call<ListTimeResponse> call, Response<ListTimeResponse> response) {
                if (response.isSuccessful()) {
                    ListTimeResponse listTimeResponse = response.body();
                    if (listTimeResponse.getMessage().equals("success")) {
                        try {
                            if (((CheckOutActivity)getActivity()).scheduleModel != null) {
                                // Preselection has three cases. A slot stored in the activity is
                                // highlighted by its id. On chip 0 with no stored slot, the first
                                // slot is both highlighted and stored, or nothing is chosen if the
                                // list is empty. Any other chip starts with no slot, using 0 as
                                // the highlight id.
                                timeAdapter = new TimeAdapter(getActivity(), listTimeResponse.getData(), ScheduleFragment.this, ((CheckOutActivity) getActivity()).scheduleModel.getTime().getId());
                            } else {
                                if (selectedDate == 0) {
                                    if (listTimeResponse.getData().size() > 0) {
                                        scheduleModel.setTime(listTimeResponse.getData().get(0));
                                        timeAdapter = new TimeAdapter(getActivity(), listTimeResponse.getData(), ScheduleFragment.this, listTimeResponse.getData().get(0).getId());
                                    } else {
                                        scheduleModel.setTime(null);
                                        timeAdapter = new TimeAdapter(getActivity(), listTimeResponse.getData(), ScheduleFragment.this, 0);
                                    }
                                } else {
                                    scheduleModel.setTime(null);
                                    timeAdapter = new TimeAdapter(getActivity(), listTimeResponse.getData(), ScheduleFragment.this, 0);
                                }
                            }
                            rvTime.setAdapter(timeAdapter);

                            pbTime.setVisibility(View.GONE);
                            rvTime.setVisibility(View.VISIBLE);
                            btnRefresh.setVisibility(View.GONE);
                        } catch (NullPointerException e) {
                            // On a NullPointerException while building the list, the same request
                            // is sent again.
                            getTime(date, selectedDate);
                        }
                    } else {
                        // A body whose message is not "success" is shown to the user as a toast,
                        // and the refresh button appears.
                        Toast.makeText(getActivity(), listTimeResponse.getMessage(), Toast.LENGTH_LONG).show();

                        pbTime.setVisibility(View.GONE);
                        rvTime.setVisibility(View.GONE);
                        btnRefresh.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(ScheduleFragment.this.context, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                    pbTime.setVisibility(View.GONE);
                    rvTime.setVisibility(View.GONE);
                    btnRefresh.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ListTimeResponse> call, Throwable t) {
                // Cancelled calls come from onDestroyView, so their view must not be touched.
                if (!call.isCanceled()) {
                    Toast.makeText(ScheduleFragment.this.context, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
                    pbTime.setVisibility(View.GONE);
                    rvTime.setVisibility(View.GONE);
                    btnRefresh.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void getPreOrderDay() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        preOrderDayCall = apiService.preOrderDay();
        preOrderDayCall.enqueue(new Callback<PreOrderDayResponse>() {
            @Override
            public void onResponse(Call<PreOrderDayResponse> call, Response<PreOrderDayResponse> response) {
                if (response.isSuccessful()) {
                    PreOrderDayResponse preOrderDayResponse = response.body();
                    if (preOrderDayResponse.getMessage().equals("success")) {
                        preOrderDay = preOrderDayResponse.getData();

                        // A stored date is restored once the rules arrive. setSelectedDate no
                        // longer refetches, because preOrderDay is now set.
                        if (((CheckOutActivity)getActivity()).scheduleModel != null
                                && ((CheckOutActivity) getActivity()).scheduleModel.getDate() > 0) {
                            setSelectedDate(((CheckOutActivity) getActivity()).scheduleModel.getDate() - 1);
                        } else {
                            // Select the first available pre-order day after the limit
                            boolean isSet = false;
                            int numData = preOrderDay.getPreOrderDays().size();

                            Calendar calendarMax = Calendar.getInstance();
                            calendarMax.add(Calendar.DAY_OF_MONTH, preOrderDay.getPreOrderLimitDays());

                            // Scans chips from today and selects only the first one strictly after
                            // the limit whose weekday is allowed. For example, with a 2-day limit
                            // and allowed days {1}, it selects the first Monday more than two days
                            // ahead. If none fits within 30 days, nothing is selected.
                            for (int i = 0 ; i < NUMBER_OF_DAYS ; i++) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.add(Calendar.DAY_OF_MONTH, i);
                                if (calendar.after(calendarMax)) {
                                    for (int j = 0 ; j < numData ; j++) {
                                        if (calendar.get(Calendar.DAY_OF_WEEK)-1 == preOrderDay.getPreOrderDays().get(j) && !isSet) {
                                            isSet = true;
                                            setSelectedDate(i);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, preOrderDayResponse.getMessage(), Toast.LENGTH_LONG).show();
                        pbTime.setVisibility(View.GONE);
                        btnRefresh.setVisibility(View.VISIBLE);
                        rvTime.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(context, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_LONG).show();
                    pbTime.setVisibility(View.GONE);
                    btnRefresh.setVisibility(View.VISIBLE);
                    rvTime.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<PreOrderDayResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    pbTime.setVisibility(View.GONE);
                    btnRefresh.setVisibility(View.VISIBLE);
                    rvTime.setVisibility(View.GONE);

                    Toast.makeText(context, "Failure!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops pending replies; their onFailure sees isCanceled and skips any UI update.
        if (call != null) this.call.cancel();
        if (preOrderDayCall != null) this.preOrderDayCall.cancel();
        super.onDestroyView();
    }

    @Override
    public void onItemClicked(TimeModel timeModel) {
        // Redraws the list so the highlight follows the tap, then records the tapped slot as the
        // chosen time.
        timeAdapter.notifyDataSetChanged();

        scheduleModel.setTime(timeModel);
    }
}
