// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served here). requestEach emits one
// Permission per name: granted ones at once, the others after the system permission dialog answers, through
// a headless fragment that receives onRequestPermissionsResult.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> {
            List<Observable<Permission>> results = new ArrayList<>();
            List<String> ask = new ArrayList<>();
            for (String name : permissions) {
                if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                    results.add(Observable.just(new Permission(name, true, false)));
                } else {
                    ask.add(name);
                }
            }
            if (!ask.isEmpty()) {
                PermissionsFragment fragment = fragment();
                results.add(fragment.request(ask.toArray(new String[0])));
            }
            // Granted permissions come before asked ones here, so for (A, B) with only B granted,
            // B is emitted first; RxPermissions keeps the given order.
            return Observable.concat(results);
        });
    }

    private PermissionsFragment fragment() {
        FragmentManager fm = activity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    /** Headless fragment that asks the system and turns its answer into Permission items. */
    public static class PermissionsFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private final List<ReplaySubject<Permission>> pending = new ArrayList<>();

        Observable<Permission> request(String[] names) {
            ReplaySubject<Permission> subject = ReplaySubject.create();
            pending.add(subject);
            requestPermissions(names, REQUEST_CODE);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            if (requestCode != REQUEST_CODE || pending.isEmpty()) return;
            // Answers are matched to requests first-in first-out, one subject per call;
            // RxPermissions keys subjects by name, so repeated asks share one answer.
            ReplaySubject<Permission> subject = pending.remove(0);
            for (int i = 0; i < names.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subject.onNext(new Permission(names[i], granted,
                        !granted && getActivity() != null && getActivity().shouldShowRequestPermissionRationale(names[i])));
            }
            subject.onComplete();
        }
    }
}
