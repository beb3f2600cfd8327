/*
 * Shows the activity_wash_orders_ntsa layout with no further logic, extending plain Activity
 * instead of BaseActivity.
 */
package com.pelvafen.parking.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pelvafen.parking.R;

public class WashOrdersNTSAActivity extends Activity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wash_orders_ntsa);
    }
}
