/*
 * Displays one text passed in through getInstance. The text is stored under "notes" in the
 * fragment's arguments, so it survives the fragment being recreated, and is shown in the sheet's
 * text view when the layout is inflated.
 */
package com.teltera.dialog;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltera.R;

/**
 * Bottom sheet showing the reason or notes of an order or an order item.
 */
public class CustomResionBottomSheetDialog extends BottomSheetDialogFragment {

    public static CustomResionBottomSheetDialog getInstance(String notes) {
        CustomResionBottomSheetDialog f = new CustomResionBottomSheetDialog();
        Bundle args = new Bundle();
        args.putString("notes", notes);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_reason, container, false);
        TextView notes = (TextView) v.findViewById(R.id.bottom_sheet_reason_text);
        // A missing notes argument gives null, which leaves the text view empty.
        notes.setText(getArguments().getString("notes"));
        return v;
    }
}
