/*
 * Shows one stored account for editing and saves the changed fields through
 * AccountPassCodeManager. onCreate reads the lock flags, builds the views and the two bottom wheel
 * dialogs, and wires the listeners, which may raise a fingerprint or gesture check. It then fills
 * the fields from the AccountPassCode passed as the "account" extra. The wheels write to
 * currentAlgorithm and currentDigits as they move; only the confirm buttons copy those into
 * algorithm and digits, which toUpdate saves. A failed or cancelled lock check closes the screen.
 */
package com.bravatro.eagletotpauth.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravatro.eagletotpauth.R;
import com.bravatro.eagletotpauth.bean.AccountPassCode;
import com.bravatro.eagletotpauth.database.AccountPassCodeManager;
import com.bravatro.eagletotpauth.dialog.CustomDialog;
import com.bravatro.eagletotpauth.dialog.FingerDialog;
import com.bravatro.eagletotpauth.dialog.GestureDialog;
import com.bravatro.eagletotpauth.utils.SPManager;
import com.bravatro.eagletotpauth.utils.Utils;
import com.bravatro.eagletotpauth.view.WheelListView;

/**
 * 编辑帐号信息
 */
public class EditAccountActivity extends BaseActivity {

    private EditText etSecret;
    private EditText etAccount;
    private EditText etRemark;
    private EditText etPeriod;
    private TextView tvAlgorithm;
    private TextView tvDigits;
    private CustomDialog selectAlgorithmDialog;
    private View selectAlgorithmView;
    private WheelListView pickAlgorithm;
    private CustomDialog selectDigitsDialog;
    private View selectDigitsView;
    private WheelListView pickDigits;
    private AccountPassCodeManager manager;
    /**
     * Last confirmed algorithm and digits: these are what toUpdate writes and what the cancel
     * buttons reset the wheels to.
     */
    private String algorithm;
    private String digits;
    /**
     * Live wheel choices, updated on every scroll and committed only by the matching confirm
     * button.
     */
    private String currentAlgorithm;
    private String currentDigits;
    private AccountPassCode accountPassCode;
    private FingerprintManagerCompat fingerManager;
    private boolean isFingerLock;
    private GestureDialog gestureDialog;
    private FingerDialog fingerDialog;
    //是否启用手势解锁
    private boolean isGestureLock;
    /**
     * Gates the lock checks on this screen: neither the fingerprint nor the gesture dialog is
     * raised unless this is set.
     */
    private boolean isEditExportLock;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_account);
        // The order matters: initData sets the lock flags that initClickListener reads, and
        // initView creates the dialog views and wheels that initClickListener attaches listeners
        // to.
        initData();
        initView();
        initClickListener();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no "account" extra the method returns here and every field stays blank.
            if (bundle.getSerializable("account") == null){
                return;
            }
            accountPassCode = (AccountPassCode) getIntent().getExtras().getSerializable("account");
            etSecret.setText(accountPassCode.getSecret());
            etAccount.setText(accountPassCode.getEmail());
            etRemark.setText(accountPassCode.getIssuer());
            etPeriod.setText(accountPassCode.getPeriod());
            tvDigits.setText(accountPassCode.getDigits());
            // The wheel and the committed value both start at the saved setting, so cancelling a
            // picker or saving without confirming keeps the stored algorithm.
            pickAlgorithm.setSelectedItem(accountPassCode.getAlgorithm());
            algorithm = accountPassCode.getAlgorithm();
            tvAlgorithm.setText(accountPassCode.getAlgorithm());
            // The digits wheel is seeded the same way; setSelectedItem matches by string, so the
            // stored value has to appear in R.array.Digits.
            pickDigits.setSelectedItem(accountPassCode.getDigits());
            digits = accountPassCode.getDigits();
        }
    }

    private void initData() {
        isFingerLock = SPManager.getInstance().getBoolean(Utils.IS_FINGER_LOCK);
        isGestureLock = SPManager.getInstance().getBoolean(Utils.IS_GESTURE_LOCK);
        isEditExportLock = SPManager.getInstance().getBoolean(Utils.IS_EDIT_EXPORT_LOCK);

    }

    private void initClickListener() {
        findViewById(R.id.ll_algorithm).setOnClickListener(onClickListener);
        findViewById(R.id.ll_digits).setOnClickListener(onClickListener);
        findViewById(R.id.view_top_left).setOnClickListener(onClickListener);
        findViewById(R.id.tv_click_copy).setOnClickListener(onClickListener);
        findViewById(R.id.view_top_right).setOnClickListener(onClickListener);
        selectAlgorithmView.findViewById(R.id.tv_algorithm_cancel).setOnClickListener(onClickListener);
        selectAlgorithmView.findViewById(R.id.tv_algorithm_conform).setOnClickListener(onClickListener);
        selectDigitsView.findViewById(R.id.tv_digits_cancel).setOnClickListener(onClickListener);
        selectDigitsView.findViewById(R.id.tv_digits_conform).setOnClickListener(onClickListener);
        pickAlgorithm.setOnWheelChangeListener(algorithmListener);
        pickDigits.setOnWheelChangeListener(digitsListener);

        // Fingerprint wins when both locks are on. Without a usable sensor the gesture check is
        // shown instead, and with no gesture lock the fingerprint dialog still shows: it can only
        // be cancelled, which closes the screen.
        fingerManager = FingerprintManagerCompat.from(this);
        // Example: finger, gesture and edit locks all on but no fingerprint enrolled makes the
        // third test false, so the gesture branch below runs instead.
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
     * Only failure is acted on: a success result leaves the screen open. After a failure the
     * gesture check takes over when that lock is enabled; otherwise the screen closes.
     */
    private FingerDialog.OnAuthenticationListener onAuthenticationListener = new FingerDialog.OnAuthenticationListener() {

        @Override
        public void authenticationResult(boolean isSuccess) {
            if (!isSuccess) {
                if (isGestureLock && isEditExportLock) {//手势验证
                    if (fingerDialog != null) {
                        fingerDialog.dismiss();
                        // Dropping the reference lets the delayed close runnables skip a dialog
                        // that has already been dismissed.
                        fingerDialog = null;
                    }
                    if (gestureDialog == null) {
                        gestureDialog = new GestureDialog(EditAccountActivity.this);
                        gestureDialog.setCancel();
                    }
                    gestureDialog.setOnMoreTwoFailListener(onMoreTwoFailListener);
                    gestureDialog.show();
                } else {
                    Toast.makeText(EditAccountActivity.this, getString(R.string.vertif_fail), Toast.LENGTH_SHORT).show();
                    // new Handler() binds to the calling thread's looper, so the dismiss and
                    // finish run on that thread 200 ms after the toast is queued.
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
            Toast.makeText(EditAccountActivity.this, getString(R.string.vertif_fail), Toast.LENGTH_SHORT).show();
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
            // Cooling is treated like a failure. When no gesture lock is set, this toast and the
            // failure toast below are both shown before closing.
            Toast.makeText(EditAccountActivity.this, getString(R.string.try_again_after_30_seconds), Toast.LENGTH_SHORT).show();
            if (isGestureLock && isEditExportLock) {
                if (fingerDialog != null) {
                    fingerDialog.dismiss();
                    fingerDialog = null;
                }
                if (gestureDialog == null) {
                    gestureDialog = new GestureDialog(EditAccountActivity.this);
                    gestureDialog.setCancel();
                }
                gestureDialog.setOnMoreTwoFailListener(onMoreTwoFailListener);
                gestureDialog.show();
            } else {
                Toast.makeText(EditAccountActivity.this, getString(R.string.vertif_fail), Toast.LENGTH_SHORT).show();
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
     * Only the repeated-failure signal and cancel are handled. A true flag closes the screen after
     * 200 ms, and a false flag changes nothing.
     */
    private GestureDialog.OnMoreTwoFailListener onMoreTwoFailListener = new GestureDialog.OnMoreTwoFailListener() {
        @Override
        public void OnMoreTwoFail(boolean isMoreTwoFail) {
            if (isMoreTwoFail) {
                Toast.makeText(EditAccountActivity.this, getString(R.string.vertif_fail), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gestureDialog != null) {
                            gestureDialog.dismiss();
                            gestureDialog = null;
                        }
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
            // Cancel closes the screen at once, with no toast or delay.
            if (gestureDialog != null) {
                gestureDialog.dismiss();
                gestureDialog = null;
            }
            finish();
        }

    };


    /**
     * The wheel's selection is only recorded here; nothing is shown until the confirm button
     * commits it.
     */
    private WheelListView.OnWheelChangeListener algorithmListener = new WheelListView.OnWheelChangeListener() {

        @Override
        public void onItemSelected(int position, String content) {
            currentAlgorithm = content;
        }
    };
    private WheelListView.OnWheelChangeListener digitsListener = new WheelListView.OnWheelChangeListener() {
        @Override
        public void onItemSelected(int position, String content) {
            currentDigits = content;
        }
    };

    /**
     * The cancel buttons roll the wheel back to the committed value, while the confirm buttons
     * commit the wheel's last reported choice and show it in the summary row.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_algorithm:
                    selectAlgorithmDialog.show();
                    break;
                case R.id.ll_digits:
                    selectDigitsDialog.show();
                    break;
                case R.id.tv_algorithm_cancel:
                    selectAlgorithmDialog.dismiss();
                    // Without this reset, reopening the picker would show the abandoned choice
                    // rather than the saved one.
                    pickAlgorithm.setSelectedItem(algorithm);
                    break;
                case R.id.tv_algorithm_conform:
                    selectAlgorithmDialog.dismiss();
                    algorithm = currentAlgorithm;
                    tvAlgorithm.setText(algorithm);
                    break;
                case R.id.tv_digits_cancel:
                    selectDigitsDialog.dismiss();
                    pickDigits.setSelectedItem(digits);
                    break;
                case R.id.tv_digits_conform:
                    selectDigitsDialog.dismiss();
                    digits = currentDigits;
                    tvDigits.setText(digits);
                    break;
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.view_top_right:
                    toUpdate();
                    break;
                case R.id.tv_click_copy:
                    clickCopy();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Account and period are trimmed and checked: an empty account, or a period that is empty or
     * rejected by Utils.validatePeriod, shows a toast and keeps the screen open. The remark may be
     * empty. The loaded object is updated in place and saved; the secret keeps its loaded value,
     * because only account, remark, period, algorithm and digits are written.
     */
    private void toUpdate() {
        String account = etAccount.getText().toString().trim();
        String remark = etRemark.getText().toString().trim();
        String period = etPeriod.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, getResources().getString(R.string.please_enter_account), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(period) || !Utils.validatePeriod(period)) {
            Toast.makeText(this, getResources().getString(R.string.please_enter_right_period), Toast.LENGTH_SHORT).show();

        } else {
            accountPassCode.setEmail(account);
            accountPassCode.setIssuer(remark);
            accountPassCode.setPeriod(period);
            accountPassCode.setAlgorithm(algorithm);
            accountPassCode.setDigits(digits);
            getAccountPassCodeManager().updateAccount(accountPassCode);
            finish();
        }
    }

    /**
     * Copies the secret as stored in accountPassCode, not the text in etSecret. Above API 10 the
     * content ClipboardManager is used, with the secret itself as the clip label; older devices
     * use the legacy text clipboard.
     */
    private void clickCopy() {
        String code = accountPassCode.getSecret();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setPrimaryClip(ClipData.newPlainText(code, code));
        } else {
            android.text.ClipboardManager clipM = (android.text.ClipboardManager) getSystemService(
                    Context.CLIPBOARD_SERVICE);
            clipM.setText(code);
        }
        Toast.makeText(this, getResources().getString(R.string.already_copy), Toast.LENGTH_SHORT).show();
    }

    /**
     * Both picker dialogs are built up front and kept for the life of the screen, so the same
     * wheel is reused each time a picker is opened. The wheel items come from the
     * R.array.Algorithm and R.array.Digits resources.
     */
    private void initView() {
        etSecret = findViewById(R.id.et_secret);
        etAccount = findViewById(R.id.et_account);
        etRemark = findViewById(R.id.et_remark);
        etPeriod = findViewById(R.id.et_period);
        tvAlgorithm = findViewById(R.id.tv_algorithm);
        tvDigits = findViewById(R.id.tv_digits);
        selectAlgorithmDialog = new CustomDialog(R.layout.dialog_select_algorithm, Gravity.BOTTOM, this);
        selectAlgorithmView = selectAlgorithmDialog.getDialogView();
        pickAlgorithm = selectAlgorithmView.findViewById(R.id.pick_algorithm);
        pickAlgorithm.setItems(getResources().getStringArray(R.array.Algorithm));
        selectDigitsDialog = new CustomDialog(R.layout.dialog_select_digits, Gravity.BOTTOM, this);
        selectDigitsView = selectDigitsDialog.getDialogView();
        pickDigits = selectDigitsView.findViewById(R.id.pick_digits);
        pickDigits.setItems(getResources().getStringArray(R.array.Digits));
    }

    /**
     * Caches the manager singleton on first use.
     */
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
