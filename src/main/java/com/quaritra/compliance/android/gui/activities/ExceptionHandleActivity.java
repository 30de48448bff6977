/*
 * Offers two buttons: one restarts by launching LoginActivity as the sole activity of a fresh
 * task, the other just finishes this screen.
 */
package com.quaritra.compliance.android.gui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.R;

public class ExceptionHandleActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_handle);
        initListeners();
    }

    private void initListeners() {
        findViewById(R.id.buttonRestartApp).setOnClickListener(view -> {
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK discards every activity in the existing task
            // before LoginActivity starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });

        findViewById(R.id.buttonCloseApp).setOnClickListener(view -> {
            finish();
        });
    }
}
