/*
 * Binds products to RecyclerView cards showing the name, weight in grams, discounted price,
 * struck-through regular price, image and a favourite icon. Each card has three actions: toggling
 * the favourite on the server, opening AddtocartDialog with the product's price options, and
 * opening ProductDescriptionActivity. Click handlers find their product by the holder's adapter
 * position in productList, the list currently shown. fullList keeps the list passed in and is the
 * source for name searches, which swap a filtered copy into productList. current_product,
 * current_position, uid and the pricing arrays are shared fields that binds and clicks overwrite,
 * so productFavorite copies the product and position it needs when it is created.
 */
package com.teltera.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.teltera.GlobalElements;
import com.teltera.ProductDescriptionActivity;
import com.teltera.R;
import com.teltera.dialog.AddtocartDialog;
import com.teltera.netUtils.MyPreferences;
import com.teltera.netUtils.UserFunction;
import com.teltera.object.PricingModel;
import com.teltera.object.Product;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProductDataAdapter extends RecyclerView.Adapter<ProductDataAdapter.ViewHolder> implements Filterable {

    /**
     * The list currently displayed: getItemCount and every click handler read it, and
     * publishResults replaces it.
     */
    private ArrayList<Product> productList;
    /**
     * The list passed to the constructor, the same object and not a copy. It is the source for
     * every search, and productFavorite updates flags in it.
     */
    private ArrayList<Product> fullList;
    private Context context;
    MyPreferences myPreferences;
    /**
     * Row position of the latest favourite tap, read by the next productFavorite task when it is
     * created.
     */
    int current_position;
    /**
     * Price options for the add-to-cart dialog, cleared and refilled on each add-to-cart tap.
     */
    ArrayList<PricingModel> data = new ArrayList<>();
    public Dialog dialog;
    ValueFilter valueFilter;
    String[] pricing_id;
    String[] pricing_gram;
    String[] pricing_price;
    String[] pricing_mrp;
    String uid,isDiscounted;
    private Product current_product;

    public ProductDataAdapter(Context context, ArrayList<Product> productList) {
        this.productList = productList;
        this.fullList = productList;
        this.context = context;
        myPreferences = new MyPreferences(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_single_product_item, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {

    	viewHolder.tv_product_name.setText(productList.get(i).getP_name());
        // Weight is shown with "g" appended, so 250 is shown as "250g".
        viewHolder.list_home_weight.setText(productList.get(i).getWeight() + "g");
        // current_product must be set to this row before setFavoriteButton, which reads this field
        // rather than the holder's item. Binding later rows overwrites it.
        current_product = productList.get(i);
        
        viewHolder.list_home_discount_price.setText("\u20b9 " + productList.get(i).getDiscount_price());
        // The strike-through flag is OR-ed into the existing paint flags so any other flags stay
        // set; only the regular price is struck.
        viewHolder.list_home_price.setPaintFlags(viewHolder.list_home_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.list_home_price.setText("\u20b9 " + productList.get(i).getPrice());
        setFavoriteButton(viewHolder);
        Picasso.with(context)
                .load(productList.get(i).getImage_path())
                .error(R.drawable.product_def)
                .placeholder(R.drawable.product_def)
                .into(viewHolder.list_home_img);

    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_product_name;
        private TextView list_home_weight;
        private TextView list_home_discount_price;
        private TextView btn_add_to_cart;
        private TextView list_home_price;
        private ImageView list_home_img, iv_favorite;

        /**
         * The listeners are attached once per holder. Each one resolves its product at click time
         * from getAdapterPosition, so a recycled holder acts on the row it currently shows.
         */
        public ViewHolder(View view) {
            super(view);

            tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
            list_home_weight = (TextView) view.findViewById(R.id.list_home_weight);
            list_home_discount_price = (TextView) view.findViewById(R.id.list_home_discount_price);
            btn_add_to_cart = (TextView) view.findViewById(R.id.btn_add_to_cart);
            list_home_price = (TextView) view.findViewById(R.id.list_home_price);
            list_home_img = (ImageView) view.findViewById(R.id.list_home_img);
            iv_favorite = (ImageView) view.findViewById(R.id.iv_favorite);
            iv_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GlobalElements.isConnectingToInternet(context)) {

                        // The product and its position are stored in fields for productFavorite.
                        // That task keeps them when it is created and writes its result back at
                        // that position.
                        current_product = productList.get(ViewHolder.this.getAdapterPosition());
                        current_position = ViewHolder.this.getAdapterPosition();
                        // Login is checked only after connectivity. A logged-out user gets a
                        // toast, and no request is sent.
                        if (myPreferences.IsLogin()) {
                            // uid is read from preferences here, and productFavorite reads "u_id"
                            // again on its own.
                            uid = myPreferences.GetPreferences("u_id");
                            new productFavorite().execute();
                        } else {
                            Toast.makeText(context, "Please Login to add this product into favourite list!!!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        GlobalElements.showDialog(context);
                    }
                }
            });
            btn_add_to_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GlobalElements.isConnectingToInternet(context)) {

                        current_product = productList.get(ViewHolder.this.getAdapterPosition());
                        if (myPreferences.IsLogin()) {
                            uid = myPreferences.GetPreferences("u_id");
                        } else {
                            Toast.makeText(context.getApplicationContext(), "Please Login to add product into cart!!!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The pricing arrays and data are reset before the tapped product is read,
                        // so options from an earlier product never carry into this dialog.
                        pricing_id = null;
                        pricing_gram = null;
                        pricing_price = null;
                        pricing_mrp = null;
                        data.clear();

                        pricing_id = current_product.getPricing_id();
                        pricing_gram = current_product.getPricing_gram();
                        pricing_price = current_product.getPricing_price();
                        pricing_mrp = current_product.getPricing_mrp();
                        isDiscounted = current_product.getIsDiscounted();
                        // One PricingModel is built for each entry of pricing_id, taking the same
                        // index from the gram, price and mrp arrays, which must be at least as
                        // long. Each value becomes a string through "" +, so a null entry becomes
                        // "null". A product with two price ids gives the dialog two options.
                        for (int i = 0; i < pricing_id.length; i++) {
                            data.add(new PricingModel("" + pricing_id[i], "" + pricing_gram[i], "" + pricing_price[i], "" + pricing_mrp[i]));
                        }

                        // The cast requires the adapter to be built with a FragmentActivity
                        // context. The dialog gets the user id, product id, options and discount
                        // flag, with the ids and flag passed as strings.
                        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                        AddtocartDialog.newInstance(context, uid + "", current_product.getPid() + "", data, "" + isDiscounted).show(fm, "");

                    } else {
                        GlobalElements.showDialog(context);
                    }
                }
            });
            list_home_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GlobalElements.isConnectingToInternet(context)) {
                        // The description screen gets the product, its favourite flag and its type
                        // as extras, plus its position in the shown list under "pPage".
                        Intent i = new Intent(context, ProductDescriptionActivity.class);
                        i.putExtra("product", productList.get(ViewHolder.this.getAdapterPosition()));
                        Product p = productList.get(ViewHolder.this.getAdapterPosition());
                        i.putExtra("favorite", p.getFavorite());
                        i.putExtra("type", p.getType());
                        i.putExtra("pPage", ViewHolder.this.getAdapterPosition());
                        context.startActivity(i);

                    } else {
                        GlobalElements.showDialog(context);
                    }
                }
            });
        }
    }

    /**
     * A favourite value of 1 shows the filled icon, and 0 or any other value shows the empty one.
     * Because this reads current_product, the caller must first set that field to the holder's
     * product.
     */
    public void setFavoriteButton(ViewHolder viewHolder) {
        if (current_product.getFavorite() == 1) {
            viewHolder.iv_favorite.setImageResource(R.drawable.ic_favourite_y);
        } else {
            viewHolder.iv_favorite.setImageResource(R.drawable.ic_favourite_n);
        }
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    @SuppressLint("DefaultLocale")
    private class ValueFilter extends Filter {

        @SuppressLint("DefaultLocale")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the Filter's worker thread and only builds the result; publishResults swaps
            // it into productList on the UI thread.
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() > 0) {
                ArrayList<Product> filterList = new ArrayList<Product>();
                for (int i = 0; i < fullList.size(); i++) {
                    // Matching ignores case by upper-casing both sides in the default locale.
                    // Matches come from fullList, so a shortened query brings dropped
                    // products back.
                    if (fullList.get(i).getP_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        // A match is a new Product object. Calling setFavorite on a filtered match
                        // leaves the object in fullList unchanged; productFavorite sets both.
                        Product applist = new Product(fullList.get(i).getPid(),
                                fullList.get(i).getP_name(),
                                fullList.get(i).getDescr(),
                                fullList.get(i).getSku(),
                                fullList.get(i).getWeight(),
                                fullList.get(i).getPrice(),
                                fullList.get(i).getDiscount_price(),
                                fullList.get(i).getRate(),
                                fullList.get(i).getImage_path(),
                                fullList.get(i).getIngredient(),
                                fullList.get(i).getAlt_image(),
                                fullList.get(i).getAlt_img(),
                                fullList.get(i).getType(),
                                fullList.get(i).getFavorite(),
                                fullList.get(i).getPricing_id(),
                                fullList.get(i).getPricing_gram(),
                                fullList.get(i).getPricing_price(),
                                fullList.get(i).getPricing_mrp(),
                                fullList.get(i).getIsDiscounted());

                        filterList.add(applist);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // A null or empty query restores fullList, the full list.
                results.count = fullList.size();
                results.values = fullList;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // An empty query puts fullList itself back as productList, so both fields point at one
            // list again.
            productList = (ArrayList<Product>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Toggles the favourite flag of current_product, as it is when the task is created, on the
     * server, then applies the server's answer to the list.
     */
    public class productFavorite extends AsyncTask<String, Void, JSONObject> {
        // The tapped row, kept when the task is created, since later binds overwrite the shared
        // fields before the server answers.
        final Product product = current_product;
        final int position = current_position;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread and sends the opposite of the captured product's flag. A
         * favourite of 0 sends "1", and 1 or any other value sends "0".
         */
        @Override
        protected JSONObject doInBackground(String... params) {

            UserFunction uf = new UserFunction();
            String uid = myPreferences.GetPreferences("u_id");
            String fflag = "" + (product.getFavorite() == 0 ? 1 : 0);
            return uf.productFavourite("" + product.getPid(), uid, fflag);
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            super.onPostExecute(json);
            try {
                // The local flag changes only when "ack" is 1, and it then takes the server's
                // "setfflag" rather than the flag that was sent, also on the product in fullList that
                // a search result was copied from. A null response throws inside the try and is
                // only logged.
                if (json.getInt("ack") == 1) {
                    product.setFavorite(json.getInt("setfflag"));
                    // set puts the captured product at the captured index of whatever productList
                    // holds when the answer arrives.
                    productList.set(position, product);
                    for (Product p : fullList) {
                        if (p.getPid() == product.getPid()) p.setFavorite(product.getFavorite());
                    }
                }
                // The list is redrawn even when ack is not 1, so the icon is drawn again from the
                // unchanged flag.
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("<--RecipeRate--->", e.toString());
            }
        }
    }
}
