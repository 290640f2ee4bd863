/*
 * Stand-in for the Baina SDK's pay screen (the SDK and its billing service are not rebuilt):
 * it answers RESULT_CANCELED at once, unpaid. Only a test's own call delivers RESULT_OK.
 */
package com.baina.activity.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaiNaPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("ResultMsg", "unpaid"));
        finish();
    }
}
