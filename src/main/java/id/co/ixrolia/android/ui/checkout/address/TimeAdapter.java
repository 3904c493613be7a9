/*
 * Binds TimeModel slots to item_time rows labelled "start - end". The matching slot is drawn with
 * white text on brick, and all others with greyish-brown text on white. Binding also writes the
 * formatted label back into each model, so the model later passed to the click listener already
 * carries it. A tap stores the slot's id and forwards the model. The highlight only moves when
 * rows are bound again.
 */
package id.co.ixrolia.android.ui.checkout.address;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.model.request.TimeModel;
import id.co.ixrolia.android.util.ResourcesUtil;

import java.util.List;

/**
 * Lists delivery time slots and highlights the one whose id equals selectedTimeId.
 */
public class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.ViewHolder>{

    private Context context;

    private List<TimeModel> timeModelList;

    /**
     * Receives the tapped TimeModel; it must be non-null, as onClick calls it directly.
     */
    private OnTimeItemClickListener itemTimeClickListener;

    /**
     * Holds a TimeModel id, not an adapter position.
     */
    private int selectedTimeId=0;

    public TimeAdapter(Context context, List<TimeModel> timeModelList,OnTimeItemClickListener itemTimeClickListener, int selectedTimeId) {
        this.context = context;
        this.timeModelList = timeModelList;
        this.itemTimeClickListener=itemTimeClickListener;
        this.selectedTimeId =selectedTimeId;
    }

    @Override
    public int getItemCount() {
        // The list size fixes the row count, so a null list fails here before any row is built.
        return timeModelList.size();
    }

    @Override
    public TimeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_time, parent, false);
        TimeAdapter.ViewHolder vh = new TimeAdapter.ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {
        // Start and end times are read as strings and joined verbatim; a null one appears as the
        // text "null" in the label.
        final TimeModel timeModel =timeModelList.get(pos);
        String startTime=timeModel.getStartTime();
        String endTime=timeModel.getEndTime();

        viewHolder.textTime.setText(startTime+" - "+endTime);
        // For a start of "08:00" and an end of "10:00", both the row and the model get "08:00 -
        // 10:00"; the model only gets its label once its row has been bound.
        timeModel.setTextTime(startTime+" - "+endTime);

        // The ids are ints compared with ==. With the default of 0, nothing is highlighted unless
        // some slot has id 0.
        if (timeModel.getId()==selectedTimeId){
            viewHolder.relativeParent.setBackgroundColor(ResourcesUtil.getColor(context, R.color.brick));
            viewHolder.textTime.setTextColor(ResourcesUtil.getColor(context,R.color.white));
        }else{
            viewHolder.relativeParent.setBackgroundColor(ResourcesUtil.getColor(context,R.color.white));
            viewHolder.textTime.setTextColor(ResourcesUtil.getColor(context,R.color.greyish_brown));
        }

        // The listener is set on every bind so that it captures the model now at this position.
        viewHolder.relativeParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored id only affects rows bound after this; the adapter does not refresh
                // itself.
                selectedTimeId =timeModel.getId();
                itemTimeClickListener.onItemClicked(timeModel);
            }
        });
    }

    public interface OnTimeItemClickListener{
        void onItemClicked(TimeModel timeModel);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relativeParent;
        TextView textTime;

        ViewHolder(View itemView) {
            super(itemView);
            relativeParent = (RelativeLayout) itemView.findViewById(R.id.relativeParent);
            textTime = (TextView) itemView.findViewById(R.id.textTime);
        }
    }
}
