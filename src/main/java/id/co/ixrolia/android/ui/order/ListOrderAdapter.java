/*
 * Binds Order objects to cards from item_order, each showing the reformatted order date, a
 * coloured status label and the shipment time window. Tapping a card opens DetailOrderActivity
 * with the whole Order. Dates arrive as strings and are parsed on every bind; a date that fails to
 * parse shows empty text or a dash instead of throwing. The list is the one ListOrderActivity
 * receives from the API, held by reference.
 */
package id.co.ixrolia.android.ui.order;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.model.request.Order;
import id.co.ixrolia.android.util.ResourcesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class ListOrderAdapter extends RecyclerView.Adapter<ListOrderAdapter.ViewHolder> {
    private Context context;
    private List<Order> orderList;

    ListOrderAdapter(Context context, List<Order> orderList) {
        this.context = context;
        this.orderList = orderList;
    }
    @Override
    public int getItemCount() {
        return orderList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {
        final Order order = orderList.get(pos);

        // The order date is read as yyyy-MM-dd and shown again with day name, full month name,
        // two-digit day and year. Both formats use the default locale.
        SimpleDateFormat orderDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dateTime = orderDateFormat.parse(order.getmOrderDate());
            SimpleDateFormat dayFormat = new SimpleDateFormat("E, MMMM dd, yyyy");
            viewHolder.ftDate.setText(dayFormat.format(dateTime));
        } catch (Exception e) {
            // Any failure, including a missing or unparsable date, clears the field, so a recycled
            // card never keeps the previous order's date.
            viewHolder.ftDate.setText("");
        }

        String labelStatus;
        // Finished orders are split by audit type: 3 is Incomplete on brick, 2 is Semi Complete on
        // squash, and any other value is Complete on green. Canceled keeps its own text on brick,
        // and every other status shows its raw text on squash.
        switch (order.getmStatus()) {
            case "Finished":
                if (order.getmAuditType() == 3) {
                    labelStatus = "Incomplete";
                    viewHolder.ftStatus.setBackground(ResourcesUtil.getDrawable(context, R.drawable.background_brick_rad_6));
                } else if (order.getmAuditType() == 2) {
                    labelStatus = "Semi Complete";
                    viewHolder.ftStatus.setBackground(ResourcesUtil.getDrawable(context, R.drawable.background_squash_rad_6));
                } else {
                    labelStatus = "Complete";
                    viewHolder.ftStatus.setBackground(ResourcesUtil.getDrawable(context, R.drawable.background_medium_green_rad_6));
                }
                break;
            case "Canceled":
                labelStatus = order.getmStatus();
                viewHolder.ftStatus.setBackground(ResourcesUtil.getDrawable(context, R.drawable.background_brick_rad_6));
                break;
            default:
                labelStatus = order.getmStatus();
                viewHolder.ftStatus.setBackground(ResourcesUtil.getDrawable(context, R.drawable.background_squash_rad_6));
                break;
        }
        viewHolder.ftStatus.setText(labelStatus);

        // Shipment values are full timestamps, but only the hour and minute are shown.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        Date datefrom = null;
        Date dateTo = null;

        // Each end is parsed on its own, so an end that fails to parse leaves the other known.
        try {
            if (order.getmShipmentDate() != null) {
                datefrom = sdf.parse(order.getmShipmentDate().getDate());
            }
        } catch (Exception ignored) {
        }
        try {
            if (order.getmShipmentDateTo() != null) {
                dateTo = sdf.parse(order.getmShipmentDateTo().getDate());
            }
        } catch (Exception ignored) {
        }
        // Both ends give a range such as 09:00 - 11:00, a single known end gives just that time,
        // and neither gives a dash.
        if (datefrom != null && dateTo != null) {
            //tampil from and to
            viewHolder.ftTime.setText(timeFormat.format(datefrom) + " - " + timeFormat.format(dateTo));
        } else if (dateTo != null) {
            //tampil to
            viewHolder.ftTime.setText(timeFormat.format(dateTo));
        } else if (datefrom != null) {
            //tampil from
            viewHolder.ftTime.setText(timeFormat.format(datefrom));
        } else {
            // no shipment time known
            viewHolder.ftTime.setText("-");
        }

        // A new listener is set on each bind so a recycled card opens the order now bound to it.
        // order is final so the anonymous listener can capture it, and putExtra compiling means
        // Order is Serializable or Parcelable.
        viewHolder.cdParentItemOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailOrderActivity.class);
                intent.putExtra("order", order);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Holds the card and its three text views, found once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CardView cdParentItemOrder;
        TextView ftDate, ftStatus, ftTime;

        ViewHolder(View v) {
            super(v);
            cdParentItemOrder = (CardView) v.findViewById(R.id.cdParentItemOrder);
            ftDate = (TextView) v.findViewById(R.id.ftDate);
            ftStatus = (TextView) v.findViewById(R.id.ftStatus);
            ftTime = (TextView) v.findViewById(R.id.ftTime);
        }
    }
}
