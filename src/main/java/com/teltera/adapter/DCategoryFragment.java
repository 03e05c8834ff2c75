/*
 * Shows one category's products in a grid and applies search, sort and edits coordinated through
 * static GlobalElements state. newInstance stores the page number, which onCreate reads back,
 * while onCreateView reads the products from a "products" parcelable list in the arguments. An
 * empty list gets a single-column placeholder; otherwise a two-column ProductGridAdapter takes the
 * products and the page number. Search and sort act only on that grid adapter.
 */
package com.teltera.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.teltera.GlobalElements;
import com.teltera.R;
import com.teltera.object.Product;

import java.util.ArrayList;

public class DCategoryFragment extends Fragment {
	public static final String ARG_PAGE = "ARG_PAGE";
	private int mPage;
	ArrayAdapter<String> arad_product;
	ProductGridAdapter productGridAdapter;
	GridView gv_products;
	ArrayList<String> product_name;
	ArrayList<Product> products;

	public static DCategoryFragment newInstance(int page) {
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		DCategoryFragment fragment = new DCategoryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPage = getArguments().getInt(ARG_PAGE);
	}
	
	/**
	 * Does nothing on a page with an empty product list, since productGridAdapter is only created
	 * for a non-empty one.
	 */
	public void beginSearch(String key){
		
		if (productGridAdapter != null) {
			productGridAdapter.getFilter().filter(key);
		}
	}

	/**
	 * Like beginSearch, this has no effect before onCreateView or on a page that had no products.
	 */
	public void sort(int SortByName){
		if (productGridAdapter != null) {
			productGridAdapter.sortList(SortByName);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_single_category_product,container, false);
		// The arguments must hold this list; if it is null, the size() call below throws.
		products = getArguments().getParcelableArrayList("products");
		product_name = new ArrayList<>();
		gv_products = (GridView) v.findViewById(R.id.gv_products);
		for (int i = 0; i < products.size(); i++) {
			Product p = products.get(i);
			product_name.add(p.getP_name());
		}
		if (products.isEmpty()) {
			ProductLoaderAdapter p = new ProductLoaderAdapter(getActivity(),R.drawable.ic_no_item, "No Product Found");
			gv_products.setNumColumns(1);
			gv_products.setAdapter(p);
		} else {
			gv_products.setNumColumns(2);
			productGridAdapter = new ProductGridAdapter(getActivity(),products, mPage);
			gv_products.setAdapter(productGridAdapter);
		}
		
		// A pending search of type 2 with a non-empty string is applied as the grid is built.
		// isSearchEnabled is then cleared, which also lets onResume below apply returned edits
		// again.
		if(GlobalElements.isSearchEnabled && GlobalElements.searchType!=0) {
			if(GlobalElements.searchType == 2) {
				if(GlobalElements.searchString!=null && !GlobalElements.searchString.equals("")) {
					beginSearch(GlobalElements.searchString);
					GlobalElements.isSearchEnabled = false;
				}
			}
		}
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When this page matches returnCategory and no search is active, the product at index
		// returnProduct is replaced by GlobalElements.p and the grid is redrawn.
		if(GlobalElements.returnCategory == mPage) {
			if(!GlobalElements.isSearchEnabled) {
				products.set(GlobalElements.returnProduct, GlobalElements.p);
				productGridAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Clearing searchString keeps a later onCreateView from reapplying an old query.
		GlobalElements.searchString ="";
	}

}
