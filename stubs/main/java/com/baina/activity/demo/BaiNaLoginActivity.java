/*
 * Stand-in for the Baina SDK's login screen (the SDK and its sign-in service are not rebuilt):
 * it answers RESULT_CANCELED at once, nobody signed in. Only a test's own call delivers RESULT_OK.
 */
package com.baina.activity.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaiNaLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("ResultMsg", "not signed in"));
        finish();
    }
}
