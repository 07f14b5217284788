/*
 * An HTTP listener that shows a SyncDialog while a request is running. onStart opens the dialog
 * and onEnd closes it. The dialog needs the Context given to the constructor.
 */
package cc.xiaoxi.sm_mobile.listener;

import android.content.Context;

import cc.xiaoxi.sm_mobile.view.dialog.SyncDialog;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

public class RequestListener<T> extends HttpListener<T> {

    private Context context;
    private SyncDialog.Builder loadDialog;

    public RequestListener(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onStart(AbstractRequest<T> request) {
        super.onStart(request);
        showLoadDialog();
    }

    @Override
    public void onEnd(Response<T> response) {
        super.onEnd(response);
        closeLoadDialog();
    }

    @Override
    public void onSuccess(T t, Response<T> response) {
        super.onSuccess(t, response);
    }

    @Override
    public void onFailure(HttpException e, Response<T> response) {
        super.onFailure(e, response);
    }

    public void showLoadDialog(){
        // The builder is created lazily and create() is called on it, which fills in syncDialog
        // before it is used below.
        if(loadDialog == null){
            loadDialog = new SyncDialog.Builder(context);
            loadDialog.create();
        }
        if(loadDialog != null && !loadDialog.syncDialog.isShowing()){
            loadDialog.syncDialog.show();
        }
    }
    public void closeLoadDialog(){
        // Both references are cleared only when the dialog was showing, so the next showLoadDialog
        // builds a new dialog. If the dialog was already hidden, the old builder is kept and used
        // again.
        if(loadDialog != null && loadDialog.syncDialog.isShowing()){
            loadDialog.syncDialog.cancel();
            loadDialog.syncDialog = null;
            loadDialog = null;
        }
    }

}
