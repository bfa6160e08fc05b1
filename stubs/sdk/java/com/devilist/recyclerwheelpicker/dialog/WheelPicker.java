/*
 * Stand-in for RecyclerWheelPicker's WheelPicker dialog (served by no registry the build can use:
 * it is built on android.support). A dialog with one wheel (a NumberPicker) per column, each
 * starting at its given position; OK gives the picked value of every column, in column order, to
 * the listener together with the dialog's tag.
 */
package com.devilist.recyclerwheelpicker.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends DialogFragment {

    public interface OnPickerListener {
        void onPickResult(String tag, String... result);
    }

    private OnPickerListener listener;

    public static WheelPicker newInstance(List<List<String>> columns, int[] positions) {
        ArrayList<ArrayList<String>> copy = new ArrayList<>();
        for (List<String> column : columns) {
            copy.add(new ArrayList<>(column));
        }
        Bundle args = new Bundle();
        args.putSerializable("columns", copy);
        args.putIntArray("positions", positions);
        WheelPicker picker = new WheelPicker();
        picker.setArguments(args);
        return picker;
    }

    public void setOnPickerListener(OnPickerListener listener) {
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<ArrayList<String>> columns = (ArrayList<ArrayList<String>>) requireArguments().getSerializable("columns");
        int[] positions = requireArguments().getIntArray("positions");
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(getContext());
        final NumberPicker[] pickers = new NumberPicker[columns.size()];
        for (int i = 0; i < pickers.length; i++) {
            NumberPicker picker = new NumberPicker(getContext());
            String[] values = columns.get(i).toArray(new String[0]);
            picker.setMinValue(0);
            picker.setMaxValue(values.length - 1);
            picker.setDisplayedValues(values);
            picker.setWrapSelectorWheel(false);
            picker.setValue(positions != null && i < positions.length ? positions[i] : 0);
            pickers[i] = picker;
            wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);
        Button ok = new Button(getContext());
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] result = new String[pickers.length];
                for (int i = 0; i < pickers.length; i++) {
                    result[i] = pickers[i].getDisplayedValues()[pickers[i].getValue()];
                }
                if (listener != null) {
                    listener.onPickResult(getTag(), result);
                }
                dismiss();
            }
        });
        root.addView(ok);
        return root;
    }
}
