/*
 * Backs the batch export list, where each row shows an account's issuer and email and a selected
 * mark. A tap flips the selected flag on the AccountPassCode inside the shared list itself, then
 * posts EventBusConst.REFRESH so a subscriber can redraw. The adapter does not call
 * notifyDataSetChanged itself.
 */
package com.bravatro.eagletotpauth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravatro.eagletotpauth.R;
import com.bravatro.eagletotpauth.bean.AccountPassCode;
import com.bravatro.eagletotpauth.utils.EventBusConst;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Rows of the batch export list. A tap on a row toggles its account's selected flag and posts
 * EventBusConst.REFRESH so that the list is redrawn.
 */
public class BatchAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is kept by reference, so selection flags set here are seen by whoever built it.
     */
    private List<AccountPassCode> list;

    public BatchAdapter(Context context, List<AccountPassCode> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is; its texts, mark and listener are all set again
            // below, so nothing from an earlier row remains.
            convertView = View.inflate(context, R.layout.activity_bacth_item, null);
        }
        final AccountPassCode account = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_remark)).setText(account.getIssuer());
        ((TextView) convertView.findViewById(R.id.tv_account)).setText(account.getEmail());
        convertView.findViewById(R.id.iv_selected).setSelected(account.isSelected());
        // The listener is rebound on each call, so a recycled row toggles the account now at this
        // position rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account.setSelected(!account.isSelected());
                EventBus.getDefault().post(EventBusConst.REFRESH);
            }
        });
        return convertView;
    }
}
