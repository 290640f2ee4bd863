/*
 * Stand-in for the Baina SDK's request builder: the login and pay parameters are handed back as given.
 */
package com.baina.util;

import android.content.Context;
import android.os.Bundle;

public class RequestParams {

    public RequestParams(Context context) {
    }

    public Bundle LoginParams(Bundle bundle) {
        return bundle;
    }

    public Bundle PayParams(Bundle bundle) {
        return bundle;
    }
}
