/*
 * Base activity that, on creation, asks in one system request for those of four runtime
 * permissions that are not yet granted: microphone, camera, and writing and reading external
 * storage. A subclass can reassign needPermissions before onCreate runs to change the set.
 */
package com.example.user.wave;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class CheckPermissionsActivity extends AppCompatActivity {

    /**
     * Request code that comes back with the permission result.
     */
    private static final int PERMISSION_REQUESTCODE = 0;

    protected String[] needPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPermissions(needPermissions);
    }

    /**
     * Only denied permissions are requested, in their declared order. If only
     * READ_EXTERNAL_STORAGE is granted, the request holds the other three. When every permission
     * is granted, no request is made at all.
     */
    private void checkPermissions(String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    deniedPermissions.toArray(new String[deniedPermissions.size()]), PERMISSION_REQUESTCODE);
        }
    }
}
