/*
 * Camera scanner module. The ZXing scanner view fills the screen, and the camera starts on each
 * resume once the permission is held and stops on pause. A refused permission request closes the
 * screen. handleScan receives each decoded result: app links go to UriLauncher, http and https
 * addresses open WebActivity with the guide id, and any other text is shown as a toast while the
 * preview resumes.
 */
package com.sydato.android.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.zxing.Result;
import com.sydato.android.controller.urilauncher.UriLauncher;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * The QR scanner module: scans with the camera and hands the code on, an app link to the uri
 * launcher and a web address to WebActivity; any other text is shown and scanning goes on.
 */
public class ScannerActivity extends ModuleActivity implements ZXingScannerView.ResultHandler {

    private static final int REQUEST_CAMERA = 1;

    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, because the permission can be withdrawn while the screen is
        // away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScanning();
        } else {
            // The result callback starts nothing; after a grant, the camera starts on the onResume
            // that follows the permission dialog.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onPause() {
        // Stopped before super so the camera is released while the screen is not visible.
        scannerView.stopCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // Without the camera there is nothing to scan with.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
    }

    @Override
    public void handleResult(Result result) {
        // The preview resumes, and scanning goes on, only when this screen stays open.
        if (!handleScan(result.getText())) {
            scannerView.resumeCameraPreview(this);
        }
    }

    /**
     * Returns true when the scan opened something and this screen closed.
     */
    boolean handleScan(String data) {
        // Null becomes empty and surrounding whitespace is trimmed, so a blank scan is ignored.
        final String text = data == null ? "" : data.trim();
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Links the uri launcher understands take priority over plain web addresses.
        if (UriLauncher.launch(text, this)) {
            finish();
            return true;
        }
        if (text.startsWith("http://") || text.startsWith("https://")) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("dataSource", text);
            intent.putExtra("guideId", getGuide().getGuideId());
            startActivity(intent);
            finish();
            return true;
        }
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        return false;
    }

    private void startScanning() {
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }
}
