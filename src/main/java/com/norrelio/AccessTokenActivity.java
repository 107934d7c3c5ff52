package com.norrelio;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrelio.util.PrefUtil;

/**
 * Shows the stored login token, selectable so it can be copied. Started by
 * IntentUtil.showAccessToken.
 */
public class AccessTokenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView token = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        token.setPadding(pad, pad, pad, pad);
        token.setTextIsSelectable(true);
        token.setText(PrefUtil.get().getToken());
        setContentView(token);
    }
}
