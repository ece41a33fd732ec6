/*
 * Shows a list of payment plans, each row with its time label, formatted price and a selected or
 * unselected icon, and lets the user pick one. Tapping a row rewrites the select flag on every
 * PayBean in the list the adapter was given, so whoever holds that same list can read the chosen
 * plan afterwards. It then posts a full refresh so each row's icon is redrawn from those flags.
 */
package com.elmemex.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.base.util.OtherUtils;
import com.elmemex.bean.PayBean;
import com.elmemex.measure.R;

import java.util.List;

public class VipRecylerViewAdapter extends RecyclerView.Adapter<VipRecylerViewAdapter.ViewHolder> {
    private Context context;
    /**
     * This is the list object passed to the constructor, not a copy; clicks change its elements in
     * place and getItemCount reads its size.
     */
    private List<PayBean> paylist;


    public VipRecylerViewAdapter(List<PayBean> list) {
        this.paylist = list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_vip_pay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Each row reads only the bean at its adapter position, and the icon below depends on
        // getSelect alone, so after a rebind the view matches the bean flags.
        holder.tvTimeType.setText(paylist.get(position).getTime());
        holder.tvMoney.setText(OtherUtils.moneyFormat(paylist.get(position).getMoney()));
        if (paylist.get(position).getSelect()) {
            holder.ivSelect.setImageResource(R.mipmap.icon_vip_select);
        } else {
            holder.ivSelect.setImageResource(R.mipmap.icon_vip_noselect);
        }
        // The listener keeps the position from this bind; the loop leaves exactly one bean
        // selected, e.g. tapping row 2 of 4 gives flags false, false, true, false.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the clicked item stays selected
                for (int i = 0; i < paylist.size(); i++) {
                    if (i != position) {
                        paylist.get(i).setSelect(false);
                    } else {
                        paylist.get(i).setSelect(true);
                    }
                }
                // The refresh is posted to the clicking thread's looper instead of running inside
                // the click, so all rows are rebound after the current click finishes.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        VipRecylerViewAdapter.this.notifyDataSetChanged();
                    }
                });

            }
        });
    }

    @Override
    public int getItemCount() {
        return paylist.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTimeType, tvMoney;
        ImageView ivSelect;
        RelativeLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTimeType = itemView.findViewById(R.id.pay_vip_time_type);
            tvMoney = itemView.findViewById(R.id.pay_vip_money);
            ivSelect = itemView.findViewById(R.id.iv_select);
            layout = itemView.findViewById(R.id.rl_rootview);
        }
    }

}
