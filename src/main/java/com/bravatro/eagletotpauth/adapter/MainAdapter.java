/*
 * Binds a list of AccountPassCode rows to swipeable RecyclerView items showing a color strip,
 * issuer, email, formatted passcode and countdown phase. Taps on edit, delete or the passcode
 * close the row's swipe menu and report the bound position to the single registered
 * OnClickListenerEditOrDelete; with no listener set, taps do nothing. updateTextColor and
 * closeTextColor find an on-screen row by position and start or stop a red blinking animation on
 * its passcode text. The adapter keeps the caller's list reference, so edits to that list show
 * after the usual notify calls.
 */
package com.bravatro.eagletotpauth.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.bravatro.eagletotpauth.R;
import com.bravatro.eagletotpauth.bean.AccountPassCode;
import com.bravatro.eagletotpauth.utils.Utils;
import com.bravatro.eagletotpauth.view.CountdownIndicator;

import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {
    private Context context;
    private List<AccountPassCode> list;
    private OnClickListenerEditOrDelete onClickListenerEditOrDelete;

    public MainAdapter(Context context, List<AccountPassCode> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MainAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_main_item, parent, false);
        return new MainAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MainAdapter.ViewHolder holder, final int position) {
        AccountPassCode accountItem = list.get(position);
        // The stored color must be a string Color.parseColor accepts, such as "#RRGGBB", or
        // binding throws; AccountPassCodeManager.getAccountList fills in a color for rows that
        // lack one.
        holder.viewColor.setBackgroundColor(Color.parseColor(accountItem.getColor()));
        // The else branch blanks the text so a recycled row never keeps the issuer of the row it
        // showed before.
        if (!TextUtils.isEmpty(accountItem.getIssuer()))
            holder.tvRemark.setText(accountItem.getIssuer());
        else
            holder.tvRemark.setText("");
        holder.tvAccount.setText(accountItem.getEmail());
        // The passcode string and the numbers 3 and 9 are handed to Utils.formatCode, and its
        // result is shown.
        holder.tvPasscode.setText(Utils.formatCode(accountItem.getPasscode(), 3, 9));
        // The phase is applied only when strictly between 0 and 1, so a row with phase 0 or 1
        // keeps whatever phase its recycled indicator last had.
        if (accountItem.getPhase() > 0 && accountItem.getPhase() < 1)
            holder.countdownIndicator.setPhase(accountItem.getPhase());
        // Listeners are rebuilt on every bind and capture this bind's position, which is the index
        // passed back to the callback.
        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListenerEditOrDelete != null) {
                    // Closing the swipe menu with no delay before calling back means the row is no
                    // longer open when the edit screen or list change happens.
                    holder.swipeMenuLayout.smoothCloseMenu(0);
                    onClickListenerEditOrDelete.OnClickListenerEdit(position);
                }
            }
        });
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListenerEditOrDelete != null) {
                    holder.swipeMenuLayout.smoothCloseMenu(0);
                    onClickListenerEditOrDelete.OnClickListenerDelete(position);
                }
            }
        });
        holder.tvPasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListenerEditOrDelete != null) {
                    holder.swipeMenuLayout.smoothCloseMenu(0);
                    onClickListenerEditOrDelete.OnClickListenerCopy(position);
                }
            }
        });
    }

    /**
     * Caches the child views of activity_main_item once per holder so binding does no lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private SwipeMenuLayout swipeMenuLayout;
        private View viewColor;
        private TextView tv_edit, tv_delete, tvRemark, tvAccount, tvPasscode;
        private CountdownIndicator countdownIndicator;

        public ViewHolder(View view) {
            super(view);
            swipeMenuLayout = view.findViewById(R.id.swipeMenuLayout);
            viewColor = view.findViewById(R.id.view_color);
            tv_edit = view.findViewById(R.id.tv_edit);
            tv_delete = view.findViewById(R.id.tv_delete);
            tvRemark = view.findViewById(R.id.tv_remark);
            tvAccount = view.findViewById(R.id.tv_account);
            tvPasscode = view.findViewById(R.id.tv_passcode);
            countdownIndicator = view.findViewById(R.id.countdown_icon);
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions, so a row's id changes whenever rows move.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnClickListenerEditOrDelete(OnClickListenerEditOrDelete onClickListenerEditOrDelete) {
        this.onClickListenerEditOrDelete = onClickListenerEditOrDelete;
    }

    public interface OnClickListenerEditOrDelete {
        void OnClickListenerEdit(int position);

        void OnClickListenerDelete(int position);

        void OnClickListenerCopy(int position);
    }

    /**
     * A position whose row is not on screen does nothing.
     */
    public void updateTextColor(int position, RecyclerView recyclerview) {
        RecyclerView.LayoutManager layoutManager = recyclerview.getLayoutManager();
        // findViewByPosition returns null for positions not currently laid out, which is what the
        // null check below relies on.
        View childview = layoutManager.findViewByPosition(position);
        if (childview != null) {
            // The cast holds because this adapter creates every holder in the RecyclerView it is
            // given.
            ViewHolder childViewHolder = (ViewHolder) recyclerview.getChildViewHolder(childview);
            if (childViewHolder != null) {
                startSparkAnim(childViewHolder.tvPasscode);
            }
        }
    }

    public void closeTextColor(int position, RecyclerView recyclerview) {
        RecyclerView.LayoutManager layoutManager = recyclerview.getLayoutManager();
        View childview = layoutManager.findViewByPosition(position);
        if (childview != null) {
            ViewHolder childViewHolder = (ViewHolder) recyclerview.getChildViewHolder(childview);
            if (childViewHolder != null) {
                stopSparkAnim(childViewHolder.tvPasscode);
            }
        }
    }

    public void startSparkAnim(TextView textView) {
        // Skipping when an animation is already set keeps repeated calls from restarting the
        // blink. Alpha runs 1 to 0 over 1000 ms, then back, forever: one full blink every 2
        // seconds.
        if (textView.getAnimation() == null) {
            textView.setTextColor(Color.RED);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            textView.startAnimation(alphaAnimation);
        }
    }

    public void stopSparkAnim(TextView textView) {
        // Clearing the animation first leaves the text fully opaque before the normal main_color
        // is restored.
        textView.clearAnimation();
        textView.setTextColor(context.getResources().getColor(R.color.main_color));
    }

}
