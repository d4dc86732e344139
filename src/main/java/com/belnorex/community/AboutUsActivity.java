package com.belnorex.community;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.Calendar;

public class AboutUsActivity extends AppCompatActivity
{
    public AboutUsActivity()
    {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ((MaterialToolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // finish() pops this screen and returns to whichever activity launched it.
                finish();
            }
        });
        ((TextView) findViewById(R.id.lblCopyright)).setText(this.getString(R.string.label_about_us_copyright) + Calendar.getInstance().get(Calendar.YEAR) + " Northbay Labs");
        ((TextView) findViewById(R.id.lblVersion)).setText(this.getString(R.string.label_about_us_version) + BuildConfig.VERSION_NAME);
    }
}
