/*
 * Stand-in for qrcodelib's CaptureActivity (served by no registry; it scans with the camera). The
 * camera is a device that can't be had: the text to "scan" comes in the launching Intent's extra
 * "result", and goes back to the caller through setResult with the extra "result" (RESULT_OK);
 * without it the scan is cancelled.
 */
package io.github.xudaojie.qrcodelib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra("result");
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
