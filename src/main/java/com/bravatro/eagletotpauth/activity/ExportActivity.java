/*
 * Lists every stored account as a swipeable page that shows a QR code. onCreate reads the lock
 * flags, wires the title buttons and raises the fingerprint or gesture check, then copies the
 * account list from AccountPassCodeManager. It inflates one page per account and hands the pages
 * to an ExportAdapter on the ViewPager. The lock listeners close the screen on failure or cancel
 * and leave it open on success. The right title button opens BatchActivity when at least one
 * account exists.
 */
package com.bravatro.eagletotpauth.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravatro.eagletotpauth.R;
import com.bravatro.eagletotpauth.adapter.ExportAdapter;
import com.bravatro.eagletotpauth.bean.AccountPassCode;
import com.bravatro.eagletotpauth.database.AccountPassCodeManager;
import com.bravatro.eagletotpauth.dialog.FingerDialog;
import com.bravatro.eagletotpauth.dialog.GestureDialog;
import com.bravatro.eagletotpauth.qrcode.QrCodeImageView;
import com.bravatro.eagletotpauth.utils.SPManager;
import com.bravatro.eagletotpauth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 导出
 */
public class ExportActivity extends BaseActivity {

    private ExportAdapter adapter;
    private ViewPager pager;
    private List<View> views;
    private List<AccountPassCode> list;
    private AccountPassCodeManager manager;

    private FingerprintManagerCompat fingerManager;
    private boolean isFingerLock;
    private GestureDialog gestureDialog;
    private FingerDialog fingerDialog;
    //是否启用手势解锁
    private boolean isGestureLock;
    private boolean isEditExportLock;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_export);
        super.onCreate(savedInstanceState);
        // initData must run first, because initView reads the lock flags; initList must run before
        // initViews, because the pages are built from list.
        initData();
        initView();
        initList();
        initViews();
        pager = findViewById(R.id.pager);
        // The adapter is kept in a field as well as being set on the pager.
        pager.setAdapter(adapter = new ExportAdapter(views, this));

    }

    private void initData() {
        isFingerLock = SPManager.getInstance().getBoolean(Utils.IS_FINGER_LOCK);
        isGestureLock = SPManager.getInstance().getBoolean(Utils.IS_GESTURE_LOCK);
        isEditExportLock = SPManager.getInstance().getBoolean(Utils.IS_EDIT_EXPORT_LOCK);
    }

    /**
     * Fingerprint takes priority over gesture when both locks are on. Without a usable sensor the
     * gesture check is shown instead, and with no gesture lock the fingerprint dialog still shows
     * and can only be cancelled. The pages are still built behind the dialog.
     */
    private void initView() {
        findViewById(R.id.view_top_left).setOnClickListener(onClickListener);
        findViewById(R.id.tv_top_right).setOnClickListener(onClickListener);

        fingerManager = FingerprintManagerCompat.from(this);
        // Example: finger, gesture and edit locks all on, on a device with no fingerprint
        // hardware, makes the third test false, so the gesture dialog is shown.
        if (isFingerLock && isEditExportLock
                && (!isGestureLock || (fingerManager.isHardwareDetected() && fingerManager.hasEnrolledFingerprints()))) {
            if (fingerDialog == null) {
                fingerDialog = new FingerDialog(this);
            }
            fingerDialog.setOnAuthenticationListener(onAuthenticationListener);
            fingerDialog.show();
        } else if (isGestureLock && isEditExportLock) {
            if (gestureDialog == null) {
                gestureDialog = new GestureDialog(this);
                gestureDialog.setCancel();
            }
            gestureDialog.setOnMoreTwoFailListener(onMoreTwoFailListener);
            gestureDialog.show();
        }
    }


    /**
     * A success result leaves the pages visible. A failure switches to the gesture check when that
     * lock is on; otherwise the screen closes 200 ms after a toast.
     */
    private FingerDialog.OnAuthenticationListener onAuthenticationListener = new FingerDialog.OnAuthenticationListener() {

        @Override
        public void authenticationResult(boolean isSuccess) {
            if (!isSuccess) {
                if (isGestureLock && isEditExportLock) {//手势验证
                    if (fingerDialog != null) {
                        fingerDialog.dismiss();
                        fingerDialog = null;
                    }
                    if (gestureDialog == null) {
                        gestureDialog = new GestureDialog(ExportActivity.this);
                        gestureDialog.setCancel();
                    }
                    gestureDialog.setOnMoreTwoFailListener(onMoreTwoFailListener);
                    gestureDialog.show();
                } else {
                    Toast.makeText(ExportActivity.this, getString(R.string.vertif_fail), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fingerDialog != null) {
                                fingerDialog.dismiss();
                                fingerDialog = null;
                            }
                            finish();
                        }
                    }, 200);
                }
            }
        }

        @Override
        public void cancelFingerDialog() {
            Toast.makeText(ExportActivity.this, getString(R.string.vertif_fail), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fingerDialog != null) {
                        fingerDialog.dismiss();
                        fingerDialog = null;
                    }
                    finish();
                }
            }, 200);
        }

        @Override
        public void fingerPrintCooling() {
            // Cooling is handled like a failure; with no gesture lock, two toasts are shown before
            // closing.
            Toast.makeText(ExportActivity.this, getString(R.string.try_again_after_30_seconds), Toast.LENGTH_SHORT).show();
            if (isGestureLock && isEditExportLock) {
                if (fingerDialog != null) {
                    fingerDialog.dismiss();
                    fingerDialog = null;
                }
                if (gestureDialog == null) {
                    gestureDialog = new GestureDialog(ExportActivity.this);
                    gestureDialog.setCancel();
                }
                gestureDialog.setOnMoreTwoFailListener(onMoreTwoFailListener);
                gestureDialog.show();
            } else {
                Toast.makeText(ExportActivity.this, getString(R.string.vertif_fail), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fingerDialog != null) {
                            fingerDialog.dismiss();
                            fingerDialog = null;
                        }
                        finish();
                    }
                }, 200);
            }

        }
    };
    /**
     * A true repeated-failure flag closes the screen after 200 ms, and a false flag is ignored.
     * Cancel closes at once.
     */
    private GestureDialog.OnMoreTwoFailListener onMoreTwoFailListener = new GestureDialog.OnMoreTwoFailListener() {
        @Override
        public void OnMoreTwoFail(boolean isMoreTwoFail) {
            if (isMoreTwoFail) {
                Toast.makeText(ExportActivity.this, getString(R.string.vertif_fail), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gestureDialog.dismiss();
                        gestureDialog = null;
                        finish();
                    }
                }, 200);

            }
        }

        @Override
        public void OnVerifySuccess(boolean isSuccess) {

        }

        @Override
        public void OnCancelListener() {
            gestureDialog.dismiss();
            gestureDialog = null;
            finish();
        }

    };


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.tv_top_right:
                    // The count is read from the manager at click time rather than from the list
                    // copied in onCreate, so it reflects the store when the button is pressed.
                    if (getAccountPassCodeManager().getAccountList().size() == 0) {
                        Toast.makeText(ExportActivity.this, getString(R.string.no_account), Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(ExportActivity.this, BatchActivity.class));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The list is cleared before it is refilled, so repeated calls hold one copy of each account
     * rather than duplicates.
     */
    private void initList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();
        List<AccountPassCode> accountList = getAccountPassCodeManager().getAccountList();
        list.addAll(accountList);
    }

    /**
     * One page is built per account; an empty list leaves views empty, so the pager has no pages.
     * For each page the issuer is set only when non-empty, otherwise the layout's default text
     * stays. The counter is 1-based: with three accounts the pages read "1/3", "2/3" and "3/3".
     * The QR code holds Utils.getQrString of the account, drawn black on white.
     */
    private void initViews() {
        if (views == null) {
            views = new ArrayList<>();
        }
        for (int i = 0; i < list.size(); i++) {
            View view = View.inflate(this, R.layout.activity_export_item, null);
            QrCodeImageView qrCode = view.findViewById(R.id.qr_code);
            TextView tvRemark = view.findViewById(R.id.tv_remark);
            TextView tvEmail = view.findViewById(R.id.tv_email);
            TextView tvPagerCount = view.findViewById(R.id.tv_pager_count);
            tvEmail.setText(list.get(i).getEmail());
            if (!TextUtils.isEmpty(list.get(i).getIssuer())) {
                tvRemark.setText(list.get(i).getIssuer());
            }
            tvPagerCount.setText((i + 1) + "/" + list.size());
            qrCode.setContent(Utils.getQrString(list.get(i)),
                    Color.parseColor("#ff000000"), Color.parseColor("#ffffffff"));
            views.add(view);
        }
    }

    private AccountPassCodeManager getAccountPassCodeManager() {
        if (manager == null) {
            manager = AccountPassCodeManager.getInstance();
        }
        return manager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
