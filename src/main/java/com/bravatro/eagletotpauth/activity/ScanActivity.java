/*
 * Opens the camera preview and waits for the first decoded barcode, then returns its text in the
 * extra "result" with RESULT_OK. The BarcodeView is started and stopped with the activity's resume
 * and pause. Closing through the top-left view sets no result, so the caller gets the default
 * RESULT_CANCELED.
 */
package com.bravatro.eagletotpauth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bravatro.eagletotpauth.R;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.util.List;

/**
 * Reads one QR code with the camera and hands its text back to the caller as the extra "result".
 */
public class ScanActivity extends BaseActivity implements BarcodeCallback {
    private BarcodeView barcodeView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        barcodeView = findViewById(R.id.barcode_view);
        // decodeSingle stops after one successful decode, so barcodeResult runs once for this
        // scan.
        barcodeView.decodeSingle(this);
        findViewById(R.id.view_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        // The camera is released before the activity's own pause work runs.
        barcodeView.pause();
        super.onPause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        Intent data = new Intent();
        data.putExtra("result", result.getText());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
}
