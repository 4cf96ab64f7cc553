/*
 * Main screen listing every account with its live TOTP code. Accounts are copied from
 * AccountPassCodeManager into accountList, and MainAdapter shares that list object, so reloads
 * refill it in place and then notify the adapter. Each account gets a TotpCountdownTask, kept in
 * countDownMap and built with a 100 ms refresh period. The task updates the row's countdown phase
 * and highlight, and it regenerates the code on each new time step. Tasks run from onResume to
 * onStop. dragState, set by the drag listener, holds back row repaints while a row is being moved,
 * and EventBus messages trigger reloads after accounts are added, deleted or updated.
 */
package com.bravatro.eagletotpauth.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;
import com.bravatro.eagletotpauth.R;
import com.bravatro.eagletotpauth.adapter.MainAdapter;
import com.bravatro.eagletotpauth.app.MyApplication;
import com.bravatro.eagletotpauth.bean.AccountPassCode;
import com.bravatro.eagletotpauth.database.AccountPassCodeManager;
import com.bravatro.eagletotpauth.dialog.CustomDialog;
import com.bravatro.eagletotpauth.utils.EventBusConst;
import com.bravatro.eagletotpauth.utils.Utils;
import com.bravatro.eagletotpauth.view.MarginDividerItemDecoration;
import com.zhangyf.library.utils.TotpCountdownTask;
import com.zhangyf.library.utils.TotpUtil;
import com.zhangyf.library.utils.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {

    private SwipeMenuRecyclerView recycleview;
    private List<AccountPassCode> accountList;
    private CustomDialog dialogDelete;
    private View dialogDeleteView, llEmpty, llMainView;
    private TextView tvTitle, tvAddNow;
    private MainAdapter adapter;
    private AccountPassCodeManager manager;
    private AccountPassCode currentItem;//删除时的当前Item
    /**
     * Starts idle; updateData and updateView only repaint rows while it equals ACTION_STATE_IDLE.
     */
    private int dragState = OnItemStateChangedListener.ACTION_STATE_IDLE; //MainAdapter的拖拽状态
    private String result;
    /**
     * Holds the phase last reported by any account's task; each account also keeps its own phase
     * through setPhase.
     */
    private double mTotpCountdownPhase;
    /**
     * Keys are accounts. A stopped task leaves its key mapped to null, and the null checks treat
     * that as no running task.
     */
    private HashMap<AccountPassCode, TotpCountdownTask> countDownMap;//倒计时器的列表
    // 倒计时刷新周期
    private static final long TOTP_COUNTDOWN_REFRESH_PERIOD = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered for the activity's whole life and unregistered in onDestroy, so add, delete
        // and update events arrive even while the screen is stopped.
        EventBus.getDefault().register(this);//注册
        manager = getAccountPassCodeManager();
        // initView must run before initAccountList, which toggles llMainView and llEmpty, and
        // initCountDownMap must run before onResume starts any task.
        initView();
        initAccountList();
        initCountDownMap();
        setOnClickListener();
        // The adapter receives the same list object, so the clear and addAll in initAccountList
        // change its data directly.
        adapter = new MainAdapter(this, accountList);
        recycleview.setAdapter(adapter);
        adapter.setOnClickListenerEditOrDelete(onClickListenerEditOrDelete);
    }

    private void initView() {
        dialogDelete = new CustomDialog(R.layout.dialog_delete_confirm, Gravity.BOTTOM, this);
        dialogDeleteView = dialogDelete.getDialogView();
        recycleview = findViewById(R.id.recycleview);
        //禁用Item侧滑
        recycleview.setItemViewSwipeEnabled(false);
        recycleview.setLongPressDragEnabled(true);
        // 禁用掉Item动画
        recycleview.setItemAnimator(null);
        // RecyclerView的大小固定
        recycleview.setHasFixedSize(true);

        recycleview.setLayoutManager(new LinearLayoutManager(this));
        MarginDividerItemDecoration marginDividerItemDecoration = new MarginDividerItemDecoration(MainActivity.this, LinearLayoutManager.VERTICAL);
        marginDividerItemDecoration.setDivider(R.drawable.main_recycleview_divider);
        recycleview.addItemDecoration(marginDividerItemDecoration);

        tvTitle = findViewById(R.id.tv_top_center);
        tvTitle.setText(R.string.main_title);

        llMainView = findViewById(R.id.ll_main);
        llEmpty = findViewById(R.id.ll_empty);
        tvAddNow = findViewById(R.id.tv_add_now);
    }

    private void setOnClickListener() {
        findViewById(R.id.view_add_scan).setOnClickListener(onClickListener);
        findViewById(R.id.view_add_edit).setOnClickListener(onClickListener);
        findViewById(R.id.view_setting).setOnClickListener(onClickListener);
        dialogDeleteView.findViewById(R.id.tv_delete_account).setOnClickListener(onClickListener);
        dialogDeleteView.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);
        tvAddNow.setOnClickListener(onClickListener);
        //列表移动监听
        recycleview.setOnItemMoveListener(onItemMoveListener);
        recycleview.setOnItemStateChangedListener(onItemStateChangedListener);
    }

    @Override
    protected void onResume() {

        // Tasks are started for the entries already in accountList, and then the list is refilled
        // from the manager. onStop stops every task, so each resume starts them afresh.
        if (accountList.size() > 0) {
            startAllTotpCountdownTask();
        }

        initAccountList();
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    private void startAllTotpCountdownTask() {
        for(int i = 0;i<accountList.size();i++){
            AccountPassCode accountPassCode = accountList.get(i);
            startTotpCountdownTask(accountPassCode);
        }
    }
    private void initCountDownMap(){
        if (countDownMap ==null){
            countDownMap = new HashMap<AccountPassCode,TotpCountdownTask>();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initAccountList() {
        if (accountList == null) {
            accountList = new ArrayList<>();
        }
        // Refilled in place rather than replaced, because the adapter holds this list object. An
        // empty result swaps the list view for the empty-state view with the add-now button.
        accountList.clear();
        accountList.addAll(manager.getAccountList());
        if (accountList.size() == 0) {
            llMainView.setVisibility(View.INVISIBLE);
            llEmpty.setVisibility(View.VISIBLE);
        } else {
            llMainView.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.INVISIBLE);
        }
    }

    private MainAdapter.OnClickListenerEditOrDelete onClickListenerEditOrDelete = new MainAdapter.OnClickListenerEditOrDelete() {
        @Override
        public void OnClickListenerEdit(int position) {
            Intent intent = new Intent(MainActivity.this, EditAccountActivity.class);
            Bundle bundle = new Bundle();
            // The whole account is passed to the edit screen as a Serializable extra under the key
            // "account".
            bundle.putSerializable("account", accountList.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void OnClickListenerDelete(int position) {
            // Remembers the row for the confirm dialog; tv_delete_account deletes it and tv_cancel
            // forgets it.
            currentItem = accountList.get(position);
            dialogDelete.show();
        }

        @Override
        public void OnClickListenerCopy(int position) {
            String code = accountList.get(position).getPasscode();
            // 复制验证码到剪切板
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setPrimaryClip(ClipData.newPlainText(code, code));
            } else {
                android.text.ClipboardManager clipM = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipM.setText(code);
            }
            Toast.makeText(MainActivity.this, getResources().getString(R.string.already_copy) + code, Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //扫二维码添加账户
                case R.id.view_add_scan:
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.scan_qr), Toast.LENGTH_SHORT).show();
                    Intent intentScan = new Intent(MainActivity.this, ScanActivity.class);
                    // The scan result comes back in onActivityResult under SCAN_FOR_RESULT.
                    startActivityForResult(intentScan, MyApplication.SCAN_FOR_RESULT);
                    break;
                //直接编辑账户
                case R.id.tv_add_now:
                // The empty-state button and the toolbar edit button open the same manual entry
                // screen.
                case R.id.view_add_edit:
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.manual_input), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MainActivity.this, AddAccountActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_cancel:
                    if (dialogDelete.isShowing()) {
                        dialogDelete.dismiss();
                    }
                    currentItem = null;
                    break;
                case R.id.tv_delete_account:
                    if (currentItem != null) {
                        // Only the stored record is deleted here. The list is reloaded when a
                        // DELETE_SUCCESS event reaches onEventMainThread, or on the next onResume.
                        AccountPassCodeManager.getInstance().delete(currentItem);
                        Toast.makeText(MainActivity.this, currentItem.getEmail(), Toast.LENGTH_SHORT).show();
                    }
                    if (dialogDelete.isShowing()) {
                        dialogDelete.dismiss();
                    }
                    break;
                case R.id.view_setting:
                    Intent intentMore = new Intent(MainActivity.this, MoreActivity.class);
                    startActivity(intentMore);
                    break;
            }
        }
    };

    private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {

        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Rows of different view types cannot swap.
            if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                return false;
            }
            //获取刚拖动的Item与 放下的Item的索引
            int fromPosition = srcHolder.getAdapterPosition() - recycleview.getHeaderItemCount();
            int toPosition = targetHolder.getAdapterPosition() - recycleview.getHeaderItemCount();
            Collections.swap(accountList,fromPosition,toPosition);
            manager.switchRankId(fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
        }
    };



    /**
     * Item的状态改变监听。
     */
    private OnItemStateChangedListener onItemStateChangedListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Only returning to idle turns the periodic row refresh back on.
            if (actionState == ACTION_STATE_IDLE) {
                adapter.notifyDataSetChanged();
                dragState = ACTION_STATE_IDLE;
                adapter.notifyDataSetChanged();
            }
            //当正在拖拽Item的时候：改变部分界面的动态
            if (actionState == ACTION_STATE_DRAG) {
                dragState = ACTION_STATE_DRAG;
            }
            //滑动的时候
            if (actionState == ACTION_STATE_SWIPE) {
                dragState = ACTION_STATE_SWIPE;
            }
        }

    };

    private AccountPassCodeManager getAccountPassCodeManager() {
        if (manager == null) {
            manager = AccountPassCodeManager.getInstance();
        }
        return manager;
    }

    private void updateData(AccountPassCode accountPassCode) {
        // Period and digit count are stored as strings; a non-numeric value makes parseLong or
        // Integer.valueOf throw NumberFormatException.
        long period = Long.parseLong(accountPassCode.getPeriod());
        result = TotpUtil.generate(accountPassCode.getSecret(), accountPassCode.getAlgorithm(), period, accountPassCode.getDigits());
        // A code is only accepted when its length equals the digit count, e.g. six characters for
        // "6". Otherwise the old passcode stays. While a row is dragged or settles back, the list
        // is not repainted here: the return to idle repaints it with the new code.
        if (result != null && result.length() == Integer.valueOf(accountPassCode.getDigits())) {
            accountPassCode.setPasscode(result);
            if (dragState == OnItemStateChangedListener.ACTION_STATE_IDLE) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * totp密码计算与显示
     */
    private void startTotpCountdownTask(final AccountPassCode accountPassCode) {
        // Any task already mapped to this account is stopped first, so restarting an account does
        // not leave its old task running.
        stopTotpCountdownTask(accountPassCode);
        // 使用给定的密钥创建一个基于时间的一次性密码倒计时任务
        // 该任务定期通知其侦听器当前一次性密码计数器值,直到它停止
        long timeStep = Long.parseLong(accountPassCode.getPeriod());
        // The time step is the account's period in seconds, the same unit that
        // setTotpCountdownPhaseFromTimeTillNextValue converts to milliseconds.
        TotpCountdownTask totpCountdownTask = new TotpCountdownTask(TOTP_COUNTDOWN_REFRESH_PERIOD, timeStep);
        countDownMap.put(accountPassCode, totpCountdownTask);
        totpCountdownTask.setListener(new TotpCountdownTask.Listener() {
            @Override
            public void onTotpCountdown(long millisRemaining) {
                if (isFinishing()) {
                    // 在接收到时间之后,不再关心更新,因为我们正在关闭
                    return;
                }
                // In the last 4 seconds of a step the row's code is highlighted through
                // adapter.updateTextColor; otherwise the highlight is turned off.
                if (millisRemaining <= 4000) {
                    startSparkAnim(accountPassCode);
                } else {
                    stopSparkAnim(accountPassCode);
                }
                setTotpCountdownPhaseFromTimeTillNextValue(millisRemaining, accountPassCode);
            }

            @Override
            public void onTotpCounterValueChanged() {
                if (isFinishing()) {
                    // 在接收到时间之后,不再关心更新,因为我们正在关闭
                    return;
                }
                // A new time step clears the highlight and regenerates the code through
                // updateData.
                stopSparkAnim(accountPassCode);
                refreshVerificationCodes(accountPassCode);
            }
        });
        // 主动在当前线程中通知侦听器
        totpCountdownTask.startAndNotifyListener();
    }

    private void startSparkAnim(AccountPassCode accountPassCode){
        for (int i = 0;i<accountList.size();i++){
            // Rows are matched by identity, so an account object that is no longer in accountList
            // updates no row.
            if (accountList.get(i) == accountPassCode){
                adapter.updateTextColor(i,recycleview);
            }
        }
    }

    private void stopSparkAnim(AccountPassCode accountPassCode){
        for (int i = 0;i<accountList.size();i++){
            if (accountList.get(i) == accountPassCode){
                adapter.closeTextColor(i,recycleview);
            }
        }
    }

    private void setTotpCountdownPhaseFromTimeTillNextValue(long millisRemaining, AccountPassCode accountPassCode) {
        // The phase is the fraction of the step still left. For example, 15000 ms remaining of a
        // 30 s period gives 15000 / 30000 = 0.5.
        setTotpCountdownPhase(millisRemaining / ((double) Utilities.secondsToMillis(Long.parseLong(accountPassCode.getPeriod()))), accountPassCode);
    }

    private void setTotpCountdownPhase(double phase, AccountPassCode accountPassCode) {
        mTotpCountdownPhase = phase;
        accountPassCode.setPhase(mTotpCountdownPhase);
        updateView(phase, accountPassCode);
    }

    private void updateView(double phase, AccountPassCode accountPassCode) {
        for (int i = 0; i < accountList.size(); i++) {
            // Rows are matched by reference (==), and repaints are skipped while dragState is not
            // idle, so the 100 ms refresh does not rebind rows during a drag or swipe.
            if (accountList.get(i) == accountPassCode && dragState == OnItemStateChangedListener.ACTION_STATE_IDLE) {
                adapter.notifyItemChanged(i);//每隔100ms刷新这里
            }
        }
    }

    private void refreshVerificationCodes(final AccountPassCode accountPassCode) {
        updateData(accountPassCode);
    }

    private void stopTotpCountdownTask(final AccountPassCode accountPassCode) {
        if (countDownMap.get(accountPassCode) != null) {
            countDownMap.get(accountPassCode).stop();
            // The key is kept with a null value rather than removed; the check above and the one
            // in stopAllTotpCountdownTask treat that as no running task.
            countDownMap.put(accountPassCode, null);
        }
    }

    @Override
    protected void onStop() {
        // Stopping here pairs with the restart in onResume, so no countdown runs while the screen
        // is hidden.
        stopAllTotpCountdownTask();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);//解注册
        super.onDestroy();
    }

    private void stopAllTotpCountdownTask() {
        // Only tasks keyed by entries now in accountList are stopped.
        if (accountList.size() > 0) {
            for (int i = 0; i < accountList.size(); i++) {
                if (countDownMap.get(accountList.get(i)) != null) {
                    stopTotpCountdownTask(accountList.get(i));
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(Integer type) {
        // Adding, deleting and updating reload the list. Any open swipe menu is then closed so it
        // does not stay open on a row whose data changed.
        if (type.intValue() == EventBusConst.ADD_SUCCESS || type.intValue() == EventBusConst.DELETE_SUCCESS
                || type.intValue() == EventBusConst.UPDATE_SUCCESS) {
            initAccountList();
            adapter.notifyDataSetChanged();
            if (SwipeMenuLayout.getViewCache() != null) {
                SwipeMenuLayout.getViewCache().quickClose();
            }
        }
    }

    //扫描二维码
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs before onResume, which then reloads the list with any accounts
        // added here.
        if (requestCode == MyApplication.SCAN_FOR_RESULT && resultCode == RESULT_OK) {
            //扫描成功返回结果后的处理
            String input = data.getStringExtra("result");
            // A null result means the scanned text could not be parsed; otherwise each parsed
            // account is added through the manager.
            List<AccountPassCode> accounts = Utils.parseQrString(input);
            if (accounts == null) {
                Toast.makeText(this, getResources().getString(R.string.invalid_address), Toast.LENGTH_SHORT).show();
            } else {
                for (int i = 0; i < accounts.size(); i++) {
                    getAccountPassCodeManager().addAccount(accounts.get(i));
                }
            }
        }
    }
}
