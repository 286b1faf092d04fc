/*
 * Entry screen that installs the layout's toolbar as the framework action bar and shows the camera
 * screen in flContent on a fresh start.
 */
package com.oblatec.photoparty.view.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import android.widget.Toolbar;

import com.oblatec.photoparty.R;
import com.oblatec.photoparty.view.camera.CameraFragment;

/**
 * The launcher activity: a toolbar as the action bar, and the screens in flContent.
 */
public class MainActivity extends FragmentActivity {

    // the screens colour the toolbar and set its title
    public Toolbar mToolbar;
    public TextView mToolbar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar_title = (TextView) findViewById(R.id.toolbar_title);
        // setActionBar takes a framework Toolbar, so getActionBar in BaseFragment returns the bar
        // backed by this view.
        setActionBar(mToolbar);

        // the fragment manager restores the current screen itself after a recreate
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flContent, new CameraFragment())
                    .commit();
        }
    }
}
