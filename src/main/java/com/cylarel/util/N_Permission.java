/*
 * Checks a set of runtime permissions and runs a callback when they are held. Below API 23, or
 * when every permission is already granted, check runs func at once; otherwise it requests the
 * missing ones with requestCode and does not run func. After such a request, func runs only when
 * grantedPermission is called.
 */
package com.cylarel.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class N_Permission {
    private String[] hasThisPermission = new String[]{};
    private Runnable func;
    private int requestCode;
    public N_Permission(String[] _hasThisPermission,Runnable _func,int _requestCode){
        this.hasThisPermission = _hasThisPermission;
        this.func = _func;
        this.requestCode = _requestCode;
    }

    public void check(Activity c){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) { //runtime permissions
            List<String> needPermission = new ArrayList<>();
            for (String permission: hasThisPermission) {
                boolean has = ContextCompat.checkSelfPermission(c, permission) == PackageManager.PERMISSION_GRANTED;
                if(!has) {
                    // Every missing permission is requested in one go.
                    needPermission.add(permission);
                }
            }
            if (needPermission.size() > 0) {
                // requestCode is passed back to the activity's permission-result callback to
                // identify this request.
                ActivityCompat.requestPermissions(c,needPermission.toArray(new String[0]),this.requestCode);
            } else {
                this.func.run();
            }
        }
        else{
            this.func.run();
        }
    }

    /**
     * Runs func if one was given; the Activity argument is not read.
     */
    public void grantedPermission(Activity c) {
        if(this.func!=null)
            this.func.run();
    }
    public void notgrantedPermission(Activity c) {
    }
}
