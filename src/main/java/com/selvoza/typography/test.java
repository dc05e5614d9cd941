/*
 * Activity that shows the test layout and adds nothing beyond the base activity's behaviour.
 */
package com.selvoza.typography;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class test extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);




    }
}
