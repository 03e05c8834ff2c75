/*
 * Offers only the two name orders from recipe_filter_dialog_layout and reports the choice to the
 * host activity, which must implement RecipeFilterDialog.InterfaceCommunicator. Apply maps the
 * checked radio id through sortByName before sending, while Clear skips the group. Each handler
 * dismisses the dialog right after its callback returns.
 */
package com.teltera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teltera.R;

/**
 * Name-only variant of FilterDialog: sends code 1 or 2 (Clear: 5) to the host activity, then closes.
 */
public class RecipeFilterDialog extends DialogFragment {
    Context context;
    Button btn_apply_filter;
    Button btn_filter_clear;
    RadioGroup radiogrp_name;
    RadioButton SortByNameAce, SortByNamedec;
    /**
     * response_sort carries the code from sortByName to the send. Once Clear sets it to 5, only a
     * later sortByName with a button checked changes it.
     */
    int response_sort = 0, response_price_sort = 0;

    /**
     * Takes a context but keeps none; getActivity() supplies the host later.
     */
    public static RecipeFilterDialog newInstance(Context context) {
        return new RecipeFilterDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recipe_filter_dialog_layout, container, false);
        SortByNameAce = (RadioButton) v.findViewById(R.id.rb_name_asc);
        SortByNamedec = (RadioButton) v.findViewById(R.id.rb_name_desc);
        radiogrp_name = (RadioGroup) v.findViewById(R.id.radiogrp_name);
        btn_filter_clear = (Button) v.findViewById(R.id.btn_filter_clear);
        btn_apply_filter = (Button) v.findViewById(R.id.btn_apply_filter);
        btn_apply_filter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sortByName();
                // The cast throws ClassCastException unless the host activity implements this
                // class's own interface, which is a different type from FilterDialog's.
                InterfaceCommunicator i = (InterfaceCommunicator) getActivity();
                i.sendRequestCode(response_sort);
                dismiss();
            }
        });
        btn_filter_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                response_sort = 5;
                InterfaceCommunicator i = (InterfaceCommunicator) getActivity();
                i.sendRequestCode(response_sort);
                dismiss();
            }
        });
        return v;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This inflated copy is only the dialog's initial content and carries no listeners. The
        // dialog is full width with height fitted to its content.
        View root = getActivity().getLayoutInflater().inflate(R.layout.recipe_filter_dialog_layout, null);
        Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(root);
        d.getWindow().setTitleColor(getResources().getColor(R.color.colorPrimary));
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return d;
    }
    public interface InterfaceCommunicator {

        public void sendRequestCode(int code);
    }

    private void sortByName() {

        // With nothing checked the id is -1, so response_sort is left as it is; Apply on a fresh
        // dialog with no choice sends 0.
        if (radiogrp_name.getCheckedRadioButtonId() != -1) {
            int selected_item_sort = radiogrp_name.getCheckedRadioButtonId();
            // Any checked id other than the two name buttons gives 0.
            if (selected_item_sort == R.id.rb_name_asc) {
                response_sort = 1;
            } else if (selected_item_sort == R.id.rb_name_desc) {
                response_sort = 2;
            }else
                response_sort = 0;
        }

    }
}
