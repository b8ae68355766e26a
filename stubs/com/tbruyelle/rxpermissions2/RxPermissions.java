// Stand-in for RxPermissions 0.9.5 (not served), on rxjava2: checks the permissions and asks the
// user for those not granted, through the React Native activity's permission requests.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.modules.core.PermissionAwareActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private static final int REQUEST_CODE = 42;
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** One combined outcome: granted only when every permission is. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.create(emitter -> {
            if (allGranted(permissions)) {
                emit(emitter, permissions, true);
            } else if (activity instanceof PermissionAwareActivity) {
                ((PermissionAwareActivity) activity).requestPermissions(permissions, REQUEST_CODE,
                        (requestCode, requested, grantResults) -> {
                            boolean granted = true;
                            for (int result : grantResults) {
                                granted &= result == PackageManager.PERMISSION_GRANTED;
                            }
                            emit(emitter, permissions, granted);
                            return true;
                        });
            } else {
                // When the activity cannot hand back the user's answer, this stub asks but emits
                // denied at once. RxPermissions instead waits, through its own headless fragment,
                // and emits what the user actually chose.
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                emit(emitter, permissions, false);
            }
        });
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void emit(ObservableEmitter<Permission> emitter, String[] permissions, boolean granted) {
        boolean rationale = false;
        for (String permission : permissions) {
            rationale |= !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        emitter.onNext(new Permission(TextUtils.join(", ", permissions), granted, rationale));
        emitter.onComplete();
    }
}
