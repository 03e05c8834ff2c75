/*
 * Binds a list of products into grid cells and handles the actions on each cell: marking a
 * favourite through a background server call, opening an add-to-cart dialog built from the
 * product's pricing arrays, and opening a detail screen. getView writes the row it is binding into
 * shared fields (current_product, favorit_img, btn_add_to_cart). setFavoriteButton and
 * productFavorite read those fields afterwards, so the click handlers reassign them from the list
 * before using them. ValueFilter narrows the shown list by name while fullList keeps the source,
 * and sortList reorders whichever list is shown.
 */
package com.teltera.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class ProductGridAdapter extends BaseAdapter implements Filterable {
    Context context;
    /**
     * arlst_product is what getCount, getItem and getView read and what publishResults replaces.
     * fullList stays the source that every search starts from.
     */
    ArrayList<Product> arlst_product, fullList;
    LayoutInflater inflater;
    MyPreferences myPreferences;
    /**
     * Page value received by the constructor and passed to the detail screen as the "cid" extra.
     */
    int mPage;
    ViewHolder viewHolder;
    ValueFilter valueFilter;
    /**
     * Parallel pricing arrays copied from the tapped product. Entry i of each array describes one
     * pricing option.
     */
    String[] pricing_id, pricing_gram, pricing_price, pricing_mrp;
    String isDiscounted;
    /**
     * Row most recently bound or tapped. It is reassigned on every getView call, so it names the
     * tapped row only right after a click handler sets it.
     */
    Product current_product;
    String uid = "";

    /**
     * Views of the last bound row. setFavoriteButton changes favorit_img, whichever row that is.
     */
    ImageView favorit_img;
    TextView btn_add_to_cart;

    /**
     * Pricing options for the add-to-cart dialog. The list is cleared and refilled on each tap so
     * options from an earlier product do not remain.
     */
    ArrayList<PricingModel> data = new ArrayList<PricingModel>();
    /**
     * Index of the tapped row, read by productFavorite when the task is created.
     */
    int current_position;


    public ProductGridAdapter(Context context, ArrayList<Product> arlst_product, int cPage) {
        this.context = context;
        this.arlst_product = arlst_product;
        // fullList refers to the same list object as arlst_product, not a copy. An in-place sort
        // while unfiltered reorders fullList and the caller's list as well.
        this.fullList = arlst_product;
        this.inflater = LayoutInflater.from(this.context);
        this.mPage = cPage;
        myPreferences = new MyPreferences(context);
    }

    @Override
    public int getCount() {
        return arlst_product.size();
    }


    @Override
    public Object getItem(int position) {
        return arlst_product.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell already carries its ViewHolder as a tag, so only a new inflate needs one
        // made. The holder's views are still looked up again on every bind below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(android.app.Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.single_product_item, null);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Must be set before setFavoriteButton, which reads this field rather than taking a
        // parameter.
        current_product = arlst_product.get(position);
        // The font is loaded from assets again on every bind, and only the weight text uses it.
        final Typeface font1 = Typeface.createFromAsset(context.getAssets(), "Roboto-Light_1.ttf");
        LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.home_linear);
        GlobalElements.overrideFonts(context, linear);

        viewHolder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
        viewHolder.tv_home_weight = (TextView) convertView.findViewById(R.id.list_home_weight);
        viewHolder.tv_home_discount_price = (TextView) convertView.findViewById(R.id.list_home_discount_price);
        viewHolder.tv_home_price = (TextView) convertView.findViewById(R.id.list_home_price);

        viewHolder.tv_product_name.setText(current_product.getP_name());
        // A weight of 250 shows as "250g".
        viewHolder.tv_home_weight.setText(current_product.getWeight() + "g");
        viewHolder.tv_home_discount_price.setText("₹ " + current_product.getDiscount_price());
        // The price is parsed and cast, so "120.75" shows as "₹ 120": the fraction is dropped, not
        // rounded. A price that is not a number throws NumberFormatException here.
        viewHolder.tv_home_price.setText("₹ " + (int) Float.parseFloat(current_product.getPrice()));
        // Takes the discount view's paint flags, adds strike-through and applies the result to the
        // original price, so that price shows crossed out.
        viewHolder.tv_home_price.setPaintFlags(viewHolder.tv_home_discount_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        favorit_img = (ImageView) convertView.findViewById(R.id.iv_favorite);

        btn_add_to_cart = (TextView) convertView.findViewById(R.id.btn_add_to_cart);

        viewHolder.tv_home_weight.setTypeface(font1);

        // Runs after favorit_img and current_product both point at this row, so the icon matches
        // this product.
        setFavoriteButton();

        ImageView product_img = (ImageView) convertView.findViewById(R.id.list_home_img);

        String imgpath;
        // Picasso rejects an empty path, so an empty one is swapped for a non-empty string that
        // cannot load and falls through to the error drawable.
        if (current_product.getImage_path().equals("")) {
            imgpath = "none";
        } else {
            imgpath = current_product.getImage_path();
        }
        Picasso.with(context).load(imgpath).error(R.drawable.product_def).placeholder(R.drawable.product_def).into(product_img);

        // The handler captures the position rather than the product, so it reads whatever product
        // sits at that index when tapped.
        favorit_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myPreferences.IsLogin()) {
                    uid = myPreferences.GetPreferences("u_id");
                    // Re-reads the row from the list because current_product may point at a row
                    // bound later. productFavorite keeps both fields when it is created.
                    current_product = arlst_product.get(position);
                    current_position = position;
                    // productFavorite copies current_product and current_position in its field
                    // initialisers, so both must be set before the task is built.
                    new productFavorite().execute();
                } else {
                    Toast.makeText(context, "Please Login to add this product into favourite list!!!", Toast.LENGTH_LONG).show();
                }
            }
        });

        btn_add_to_cart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a tap shows the connection dialog before login is checked.
                if(GlobalElements.isConnectingToInternet(context)) {
                    // Set before the login check so the fields below describe the tapped row and
                    // not the last one bound.
                    current_product = arlst_product.get(position);
                    if (myPreferences.IsLogin()) {
                        uid = myPreferences.GetPreferences("u_id");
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


                        // The loop runs to pricing_id.length, so the other three arrays must be at
                        // least as long or it throws ArrayIndexOutOfBoundsException. Two ids with
                        // grams 250 and 500 give two options in that order. A null entry becomes
                        // the string "null".
                        for (int i = 0; i < pricing_id.length; i++) {
                            data.add(new PricingModel("" + pricing_id[i], "" + pricing_gram[i], "" + pricing_price[i], "" + pricing_mrp[i]));
                        }

                        // The context must be a FragmentActivity. Any other context throws
                        // ClassCastException here.
                        final FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
                        AddtocartDialog.newInstance(context, "" + uid, "" + current_product.getPid(), data, isDiscounted).show(fm, "");
                    } else {
                        Toast.makeText(context.getApplicationContext(), "Please Login to add product into cart!!!", Toast.LENGTH_LONG).show();
                    }
                }else {
                    GlobalElements.showDialog(context);
                }
            }
        });

        // Tapping anywhere on the card opens the product's detail screen.
        linear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context.getApplicationContext(), ProductDescriptionActivity.class);
                i.putExtra("product", arlst_product.get(position));
                Product p = arlst_product.get(position);
                i.putExtra("favorite", p.getFavorite());
                i.putExtra("type", p.getType());
                i.putExtra("cid", mPage);
                // pPage is the index in the list shown now. After a search or sort it can differ
                // from the product's index in fullList.
                i.putExtra("pPage", position);
                context.startActivity(i);
            }
        });

        return convertView;

    }

    /**
     * Shows the filled icon only when the favourite flag equals 1, and 0 or any other value shows
     * the empty one. It works on the shared fields, so it updates the row bound last.
     */
    public void setFavoriteButton() {
        if (current_product.getFavorite() == 1) {
            favorit_img.setImageResource(R.drawable.ic_favourite_y);
        } else {
            favorit_img.setImageResource(R.drawable.ic_favourite_n);
        }
    }

    /**
     * Built on the first call and returned for every later call, so all searches go through the
     * same filter.
     */
    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    /**
     * 1 sorts by name A–Z and 2 Z–A, both ignoring case. 3 sorts by discount price descending and
     * 4 ascending. 5 clears the filter to show fullList again. Any other value only refreshes.
     * Sorting is in place, so while unfiltered it also reorders fullList.
     */
    public void sortList(int i) {
        if (i == 1) {
            Collections.sort(arlst_product, new Comparator<Product>() {
                @Override
                public int compare(Product product1, Product product2) {
                    return (product1.getP_name().toLowerCase().compareTo(product2.getP_name().toLowerCase()));
                }
            });
        } else if (i == 2) {
            Collections.sort(arlst_product, new Comparator<Product>() {
                @Override
                public int compare(Product product1, Product product2) {
                    return (product2.getP_name().toLowerCase().compareTo(product1.getP_name().toLowerCase()));
                }
            });
        } else if (i == 4) {
            Collections.sort(arlst_product, new Comparator<Product>() {
                @Override
                public int compare(Product product1, Product product2) {
                    // Compares parsed numbers, so "90" comes before "120", where plain string
                    // order would put "120" first. A price that is not a number throws
                    // NumberFormatException out of the sort.
                    return Float.compare(Float.parseFloat(product1.getDiscount_price()), Float.parseFloat(product2.getDiscount_price()));
                }
            });
        } else if (i == 3) {
            Collections.sort(arlst_product, new Comparator<Product>() {
                @Override
                public int compare(Product product1, Product product2) {
                    return Float.compare(Float.parseFloat(product2.getDiscount_price()), Float.parseFloat(product1.getDiscount_price()));
                }
            });
        } else if (i == 5) {
            // Filtering runs asynchronously, so the notify below fires before the full list is
            // restored. publishResults notifies again once it is.
            getFilter().filter("");
        }
        notifyDataSetChanged();
    }


    /**
     * Per-cell holder stored as the view tag. getView fills its four text views.
     */
    public class ViewHolder {
        TextView tv_product_name, tv_home_discount_price, tv_home_price, tv_home_weight;
        Button add_to_cart;
        ImageView product_image;
    }

    @SuppressLint("DefaultLocale")
    private class ValueFilter extends Filter {
        @SuppressLint("DefaultLocale")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Null or empty text returns fullList itself, restoring the full list.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Product> filterList = new ArrayList<Product>();
                // Searches the full list, so a shortened query brings dropped items back.
                for (int i = 0; i < fullList.size(); i++) {

                    // Uppercasing both sides gives a case-insensitive substring match, so "tea"
                    // matches "Green Tea".
                    if (fullList.get(i).getP_name().toUpperCase()
                            .contains(constraint.toString().toUpperCase())) {

                        // Matches are copied into new Product objects. Later changes to a filtered
                        // item do not reach the object held in fullList, except the favourite flag,
                        // which productFavorite sets on both.
                        Product applist = new Product(
                                fullList.get(i).getPid(),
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
                                fullList.get(i).getIsDiscounted()

                        );
                        filterList.add(applist);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = fullList.size();
                results.values = fullList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps the shown list for the result without touching fullList. With an empty query
            // the shown list becomes fullList itself again.
            arlst_product = (ArrayList<Product>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Toggles the captured product's favourite flag on the server. On success it applies the flag
     * the server returns to the lists and the icon.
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

        @Override
        protected JSONObject doInBackground(String... params) {

            UserFunction uf = new UserFunction();
            String uid = myPreferences.GetPreferences("u_id");
            // Asks for the opposite of the current flag: 0 sends "1", and any other value sends
            // "0".
            String fflag = "" + (product.getFavorite() == 0 ? 1 : 0);
            return uf.productFavourite("" + product.getPid(), uid, fflag);
        }

        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                // A null response throws NullPointerException here and is handled by the catch
                // below. Only an ack of 1 changes any state.
                if (json.getInt("ack") == 1) {

                    // Stores the flag the server returns rather than the one that was requested,
                    // also on the product in fullList that a search result was copied from.
                    product.setFavorite(json.getInt("setfflag"));
                    // Writes the product back at the captured index of the list shown now.
                    arlst_product.set(position, product);
                    // Matches by pid, so the original that a filtered copy came from gets the new
                    // flag too.
                    for (Product p : fullList) {
                        if (p.getPid() == product.getPid()) p.setFavorite(product.getFavorite());
                    }

                    // setFavoriteButton uses the shared fields of the last bound row. The notify
                    // that follows rebinds every visible row from the list, which sets each icon
                    // from its own product.
                    setFavoriteButton();
                }
                // Runs for any ack, so the rows rebind whether or not the server accepted the
                // change.
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("<--RecipeRate--->", e.toString());
            }
        }

    }
}
