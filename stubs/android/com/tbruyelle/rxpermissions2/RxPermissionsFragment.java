// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry here serves: only the members this app calls.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.subjects.PublishSubject;

/**
 * Headless fragment that asks for permissions through Fragment.requestPermissions and hands each
 * answer to the subject waiting for that permission.
 */
public class RxPermissionsFragment extends Fragment {

    static final int REQUEST_CODE = 42;

    private final Map<String, PublishSubject<Permission>> pending = new LinkedHashMap<>();

    public RxPermissionsFragment() {
    }

    PublishSubject<Permission> getPending(String permission) {
        return pending.get(permission);
    }

    void putPending(String permission, PublishSubject<Permission> subject) {
        pending.put(permission, subject);
    }

    @SuppressWarnings("deprecation")
    void request(String[] permissions) {
        requestPermissions(permissions, REQUEST_CODE);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Map<String, Boolean> answers = new HashMap<>();
        for (int i = 0; i < permissions.length; i++) {
            answers.put(permissions[i], i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        // Answers go out in the order the permissions were asked for, after all of them have left
        // the pending map (a subscriber may ask again while being told).
        List<Map.Entry<String, PublishSubject<Permission>>> answered = new ArrayList<>();
        for (Map.Entry<String, PublishSubject<Permission>> entry : pending.entrySet()) {
            if (answers.containsKey(entry.getKey())) {
                answered.add(entry);
            }
        }
        for (Map.Entry<String, PublishSubject<Permission>> entry : answered) {
            pending.remove(entry.getKey());
        }
        for (Map.Entry<String, PublishSubject<Permission>> entry : answered) {
            String name = entry.getKey();
            boolean rationale = getActivity() != null
                    && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), name);
            entry.getValue().onNext(new Permission(name, answers.get(name), rationale));
            entry.getValue().onComplete();
        }
    }
}
