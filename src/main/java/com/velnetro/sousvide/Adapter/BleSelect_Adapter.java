/*
 * Shows a list of BluetoothFragment.Ble entries in a RecyclerView, one row per entry labelled with
 * its name. A tap on a row reports that entry's address and name through
 * BleSelect_AdapterCallback. The adapter keeps the caller's list by reference, so the row count
 * and row contents follow whatever that list holds. setCallback must be called before rows can be
 * tapped, because the click handler uses callback without checking it.
 */
package com.velnetro.sousvide.Adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetro.sousvide.Fragments.BluetoothFragment;
import com.velnetro.sousvide.R;

import java.util.ArrayList;

public class BleSelect_Adapter extends RecyclerView.Adapter<BleSelect_Adapter.BleSelect_ViewHolder> {

    /**
     * Stays null until setCallback is called.
     */
    private BleSelect_AdapterCallback callback = null;

    public void setCallback(BleSelect_AdapterCallback callback) {
        this.callback = callback;
    }

    public interface BleSelect_AdapterCallback{
        void setBleSelect(String address, String name);
    }
    private FragmentManager fragmentManager;
    private Context context;
    private ArrayList<BluetoothFragment.Ble> bles = new ArrayList<>();
    public BleSelect_Adapter(FragmentManager fragmentManager, Context context, ArrayList<BluetoothFragment.Ble> bles){
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.bles = bles;
    }

    @Override
    public BleSelect_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent supplies layout parameters, and attachToRoot is false because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_ble_select, parent, false);
        return new BleSelect_ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BleSelect_ViewHolder holder, final int position) {
        holder.txtItemBleSelect.setText(bles.get(position).getName());
        // A new listener is set on every bind, so a recycled row reports the position it was last
        // bound to.
        holder.relativeItemBleSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Address and name are read from bles at click time, using the index captured when
                // the row was bound.
                callback.setBleSelect(bles.get(position).getAddress(), bles.get(position).getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so nothing is shown.
        return bles.size();
    }

    /**
     * Caches the two row views so findViewById runs once per created row, not on every bind.
     */
    public class BleSelect_ViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout relativeItemBleSelect;
        private TextView txtItemBleSelect;
        public BleSelect_ViewHolder(View itemView) {
            super(itemView);
            relativeItemBleSelect = itemView.findViewById(R.id.relativeItemBleSelect);
            txtItemBleSelect = itemView.findViewById(R.id.txtItemBleSelect);
        }
    }
}
