/*
 * Lists delivery addresses. Each row shows labelled fields plus select and update buttons.
 * fromHtml turns each label and value into styled text. Both buttons pass the row's address to the
 * hosting context, which must implement AdapterInterfaceCommunicator: option 1 for select and 2
 * for update.
 */
package com.teltera.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltera.R;
import com.teltera.object.DeliveryAddress;

import java.util.ArrayList;

public class DeliveryAddressAdapter extends RecyclerView.Adapter<DeliveryAddressAdapter.ViewHolder> {

    private ArrayList<DeliveryAddress> data;
    private Context context;

    public DeliveryAddressAdapter(Context context, ArrayList<DeliveryAddress> data ) {

        this.data = data;
        this.context = context;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView email;
        private TextView address;
        private TextView landmark;
        private TextView city;
        private TextView state;
        private TextView country;
        private TextView contactNumber;

        Button select;
        Button update;

        public ViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.list_delivery_address_name);
            email = (TextView) view.findViewById(R.id.list_delivery_address_email);
            address = (TextView) view.findViewById(R.id.list_delivery_address_address);
            landmark = (TextView) view.findViewById(R.id.list_delivery_address_landmark);
            city = (TextView) view.findViewById(R.id.list_delivery_address_city);
            state = (TextView) view.findViewById(R.id.list_delivery_address_state);
            country =(TextView) view.findViewById(R.id.list_delivery_address_country);
            contactNumber = (TextView) view.findViewById(R.id.list_delivery_address_countactNumber);

            select =(Button) view.findViewById(R.id.list_delivery_address_select_btn);
            update = (Button)view.findViewById(R.id.list_delivery_address_update_btn);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_delivery_address, viewGroup, false);

        return new ViewHolder(view);

    }

    /**
     * i is final so that the click listeners can capture it; they call data.get(i) when clicked,
     * not when bound.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {

        viewHolder.name.setText(fromHtml("Name",data.get(i).getName()));
        viewHolder.email.setText(fromHtml("Email",data.get(i).getEmail()));
        viewHolder.address.setText(fromHtml("Address",data.get(i).getAddress()));
        viewHolder.landmark.setText(fromHtml("Landmark",data.get(i).getLocality()));
        // City and pincode share one field; for example, city "Springfield" and pincode "12345"
        // show as "City : Springfield - 12345".
        viewHolder.city.setText(fromHtml("City", data.get(i).getCity() + " - "+ data.get(i).getPincode()));
        viewHolder.state.setText(fromHtml("State",data.get(i).getState()));
        viewHolder.country.setText(fromHtml("Country", data.get(i).getCountry()));
        viewHolder.contactNumber.setText(fromHtml("Contact Number", data.get(i).getPhone()));

        viewHolder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException if the context passed to the constructor does
                // not implement AdapterInterfaceCommunicator.
                AdapterInterfaceCommunicator adapterInterfaceCommunicator = (AdapterInterfaceCommunicator) context;
                adapterInterfaceCommunicator.BillingAddress(data.get(i), 1);
            }
        });

        viewHolder.update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdapterInterfaceCommunicator adapterInterfaceCommunicator = (AdapterInterfaceCommunicator) context;
                adapterInterfaceCommunicator.BillingAddress(data.get(i), 2);
            }
        });

    }

    /**
     * Builds a bold label "key : " in black followed by the value in a grey-blue font. On API 24
     * (N) and up it calls the Html.fromHtml overload that takes a mode flag, and below that the
     * single-argument form. A null value is concatenated as the text null.
     */
    public static Spanned fromHtml(String key ,String html){
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml("<font color='#000'><b>"+key+" : </b></font> <font color='#323a45'>"+html+"</font>", Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml("<font color='#000'><b>"+key+" : </b></font> <font color='#323a45'>"+html+"</font>");
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // One row per address in data.
        return data.size();
    }

    /**
     * Implemented by the host context; option tells it which button was pressed: 1 for select, 2
     * for update.
     */
    public interface AdapterInterfaceCommunicator {
        public void BillingAddress(DeliveryAddress address, int option);
    }

}
