/*
 * Base support fragment that inflates its layout from getContentResID once, keeps it in mView, and
 * then runs initView and initFragment on every onCreateView call. It also hides the soft keyboard
 * for an EditText and shows or closes a non-cancelable loading ProgressDialog, posting both dialog
 * actions through the host activity's UI thread.
 */
package cc.xiaoxi.sm_mobile.view.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cc.xiaoxi.sm_mobile.R;

public abstract class SimpleFragment extends Fragment {

    private ProgressDialog progressDialog;

    public String          TAG = getClass().getSimpleName();

    public LayoutInflater mInflater;

    public View            mView;

    public abstract int getContentResID();

    public void initView() {

    }

    public abstract void initFragment();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = LayoutInflater.from(getActivity());
        // mView is reused after the first inflation, so a recreated view hierarchy gets the same
        // View instance back. initView and initFragment still run each time and must tolerate
        // being repeated.
        if (mView == null) {
            mView = inflater.inflate(getContentResID(), container, false);
        }
        initView();
        initFragment();
        return mView;
    }

    public void hideEdit(EditText editText) {
        // Focus is removed before the keyboard is hidden, so the field stays unfocusable until a
        // caller re-enables it.
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showLoadDialog() {
        // getActivity() is dereferenced directly, so this needs the fragment to be attached.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(SimpleFragment.this
                            .getContext());
                    progressDialog
                            .setMessage(getResources().getString(R.string.loading));
                    // Neither the back key nor an outside touch dismisses it; only closeLoadDialog
                    // does.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                if (progressDialog != null
                        && !progressDialog.isShowing())
                    progressDialog.show();
            }
        });
    }

    public void closeLoadDialog() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog != null
                        && progressDialog.isShowing()) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
