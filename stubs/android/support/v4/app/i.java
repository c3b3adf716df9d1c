package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment, under the name the code calls, over
 * android.app.Fragment: a(LayoutInflater, ViewGroup) makes the view, a(int, int, Intent) takes a
 * result, p is -1 until the fragment is added and r holds its arguments.
 */
public class i extends Fragment {
    public int p = -1;
    public Bundle r;

    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public final Context f() {
        return getActivity();
    }

    public final Activity g() {
        return getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        p = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }
}
