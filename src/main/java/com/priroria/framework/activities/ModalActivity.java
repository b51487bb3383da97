package com.priroria.framework.activities;

import android.os.Bundle;
import android.view.View;

import com.priroria.budlepsi.R;
import com.priroria.framework.GenericActivity;

/**
 * One-time hint over the training detail; its button marks it seen (HELP_SEEN) and closes it.
 */
public class ModalActivity extends GenericActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modal);

        findViewById(R.id.modal_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSettings().setInt("HELP_SEEN", 1);
                finish();
            }
        });
    }
}
