/*
 * Collects a new account entry (secret, account name, remark, period, algorithm and digit count)
 * from a form and saves it through AccountPassCodeManager. Algorithm and digits are picked in two
 * bottom dialogs that hold WheelListView pickers. Scrolling a wheel only sets a pending value, the
 * confirm button copies it into the committed field and its label, and cancel rolls the wheel back
 * to the committed value. The secret field is rechecked on every edit so an error mark can appear
 * at once. addAccount checks the inputs in order before building the AccountPassCode and closing.
 * initView must run before initOnClickListener, because the listeners attach to the views and
 * pickers it finds.
 */
package com.bravatro.eagletotpauth.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravatro.eagletotpauth.R;
import com.bravatro.eagletotpauth.app.MyApplication;
import com.bravatro.eagletotpauth.bean.AccountPassCode;
import com.bravatro.eagletotpauth.database.AccountPassCodeManager;
import com.bravatro.eagletotpauth.dialog.CustomDialog;
import com.bravatro.eagletotpauth.utils.Utils;
import com.bravatro.eagletotpauth.view.WheelListView;
import com.zhangyf.library.utils.Base32String;

public class AddAccountActivity extends BaseActivity {

    private EditText etSecret;
    /**
     * Obtained lazily by getAccountPassCodeManager on the first save, so it stays null until then.
     */
    private AccountPassCodeManager manager;
    private EditText etAccount;
    private EditText etRemark;
    private EditText etPeriod;
    private WheelListView pickAlgorithm;
    private CustomDialog selectAlgorithmDialog;
    /**
     * Committed algorithm: shown in tvAlgorithm and saved by addAccount; it changes only in
     * initView or on confirm.
     */
    private String algorithm;
    /**
     * Pending algorithm written by algorithmListener on each wheel change; it is copied into
     * algorithm only when the confirm button is pressed.
     */
    private String currentAlgorithm;
    private String digits;
    private TextView tvAlgorithm;
    private TextView tvDigits;
    private String currentDigits;
    private WheelListView pickDigits;
    private CustomDialog selectDigitsDialog;
    private View selectAlgorithmView;
    private View selectDigitsView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there reads from it.
        setContentView(R.layout.activity_add_account);

        initView();
        initOnClickListener();
    }

    private void initView() {
        etSecret = findViewById(R.id.et_secret);
        etAccount = findViewById(R.id.et_account);
        etRemark = findViewById(R.id.et_remark);
        etPeriod = findViewById(R.id.et_period);
        tvAlgorithm = findViewById(R.id.tv_algorithm);
        tvDigits = findViewById(R.id.tv_digits);

        //初始化dialog
        selectAlgorithmDialog = new CustomDialog(R.layout.dialog_select_algorithm, Gravity.BOTTOM, this);
        // The pickers live in the dialog's own view rather than the activity layout, so they are
        // looked up through that view.
        selectAlgorithmView = selectAlgorithmDialog.getDialogView();
        pickAlgorithm = selectAlgorithmView.findViewById(R.id.pick_algorithm);
        String[] algorithmArray = getResources().getStringArray(R.array.Algorithm);
        pickAlgorithm.setItems(algorithmArray);

        selectDigitsDialog = new CustomDialog(R.layout.dialog_select_digits, Gravity.BOTTOM,this);
        selectDigitsView = selectDigitsDialog.getDialogView();
        pickDigits = selectDigitsView.findViewById(R.id.pick_digits);

        String[] digitsArray = getResources().getStringArray(R.array.Digits);
        pickDigits.setItems(digitsArray);

        // Both choices default to the first entry of their arrays, and these defaults are what get
        // saved if the user never confirms a choice.
        algorithm = algorithmArray[0];
        tvAlgorithm.setText(algorithmArray[0]);
        digits = digitsArray[0];
        tvDigits.setText(digitsArray[0]);

        etPeriod.setText("30");

    }

    private void initOnClickListener() {
        findViewById(R.id.view_top_left).setOnClickListener(onClickListener);
        findViewById(R.id.view_top_right).setOnClickListener(onClickListener);
        // Each edit to the secret re-runs the key check and refreshes the field's error mark.
        etSecret.addTextChangedListener(watcher);
        findViewById(R.id.ll_algorithm).setOnClickListener(onClickListener);
        findViewById(R.id.ll_digits).setOnClickListener(onClickListener);

        selectAlgorithmView.findViewById(R.id.tv_algorithm_cancel).setOnClickListener(onClickListener);
        selectAlgorithmView.findViewById(R.id.tv_algorithm_conform).setOnClickListener(onClickListener);

        selectDigitsView.findViewById(R.id.tv_digits_cancel).setOnClickListener(onClickListener);
        selectDigitsView.findViewById(R.id.tv_digits_conform).setOnClickListener(onClickListener);

        pickAlgorithm.setOnWheelChangeListener(algorithmListener);
        pickDigits.setOnWheelChangeListener(digitsListener);
    }

    private WheelListView.OnWheelChangeListener algorithmListener = new WheelListView.OnWheelChangeListener() {
        @Override
        public void onItemSelected(int id, String item) {
            currentAlgorithm = item;
        }
    };

    private WheelListView.OnWheelChangeListener digitsListener = new WheelListView.OnWheelChangeListener() {
        @Override
        public void onItemSelected(int id, String item) {
            currentDigits = item;
        }
    };

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Passes false, so a key that is merely too short shows no error while it is still
            // being typed; only characters that fail to decode are flagged.
            validateKeyAndUpdateStatus(false);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.view_top_right:
                    addAccount();
                    break;
                case R.id.ll_algorithm:
                    selectAlgorithmDialog.show();
                    break;
                case R.id.ll_digits:
                    selectDigitsDialog.show();
                    break;
                case R.id.tv_algorithm_cancel:
                    selectAlgorithmDialog.dismiss();
                    // Cancel resets the wheel to the committed algorithm, so the next opening
                    // shows the saved choice rather than the abandoned scroll position.
                    pickAlgorithm.setSelectedItem(algorithm);
                    break;
                case R.id.tv_algorithm_conform:
                    selectAlgorithmDialog.dismiss();
                    // Commits the pending wheel value and updates the label that addAccount later
                    // reads from the algorithm field.
                    algorithm = currentAlgorithm;
                    tvAlgorithm.setText(algorithm);
                    break;
                case R.id.tv_digits_cancel:
                    selectDigitsDialog.dismiss();
                    // Same rollback as for the algorithm wheel, using the committed digits value.
                    pickDigits.setSelectedItem(digits);
                    break;
                case R.id.tv_digits_conform:
                    selectDigitsDialog.dismiss();
                    digits = currentDigits;
                    tvDigits.setText(digits);
                    break;

            }
        }
    };

    private void addAccount(){
        // The secret goes through Utils.getEnteredKey, the same step validateKeyAndUpdateStatus
        // applies, so the saved string and the live check see the same text.
        String secret = Utils.getEnteredKey(etSecret.getText().toString());
        String account = etAccount.getText().toString().trim();
        String remark = etRemark.getText().toString().trim();
        String period = etPeriod.getText().toString().trim();

        // Checks run in order: secret, then account, then period. Only the first failure shows a
        // toast, nothing is saved, and the screen stays open.
        if (TextUtils.isEmpty(secret) || !Utils.validateKey(secret)){
            Toast.makeText(this, getResources().getString(R.string.please_enter_right_secret), Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(account)){
            Toast.makeText(this, getResources().getString(R.string.please_enter_account), Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(period) || !Utils.validatePeriod(period)){
            Toast.makeText(this, getResources().getString(R.string.please_enter_right_period), Toast.LENGTH_SHORT).show();
        }else {
            // The remark is stored as the issuer and the account text as the email; digits and
            // algorithm come from the committed fields, not the pending wheel values.
            AccountPassCode accountPassCode = new AccountPassCode();
            accountPassCode.setEmail(account);
            accountPassCode.setSecret(secret);
            accountPassCode.setIssuer(remark);
            accountPassCode.setPeriod(period);
            accountPassCode.setDigits(digits);
            accountPassCode.setAlgorithm(algorithm);
            getAccountPassCodeManager().addAccount(accountPassCode);
            // The screen closes only after addAccount has been handed the entry.
            finish();

        }
    }

    private AccountPassCodeManager getAccountPassCodeManager() {
        if (manager == null) {
            manager = AccountPassCodeManager.getInstance();
        }
        return manager;
    }

    /**
     * Decodes the normalised key as Base32. A decode exception always sets the illegal-character
     * error, and a short key gets the too-short error only when submitting is true. A key of at
     * least MyApplication.MIN_KEY_BYTES bytes clears the error and returns true.
     */
    private boolean validateKeyAndUpdateStatus(boolean submitting) {
        String error = null;
        boolean validated = false;

        String userEnteredKey =  etSecret.getText().toString();
        String enteredKey = Utils.getEnteredKey(userEnteredKey);
        try {
            byte[] decoded = Base32String.decode(enteredKey);
            if (decoded.length < MyApplication.MIN_KEY_BYTES) {  // 80 bits.
                error = submitting ? getString(R.string.enter_key_too_short) : null;
            } else {
                error = null;
                validated = true;
            }
        } catch (Base32String.DecodingException e) {
            error = getString(R.string.enter_key_illegal_char);
        }

        // Passing null clears any earlier mark, so fixing the key removes the error.
        etSecret.setError(error);
        return validated;
    }
}
