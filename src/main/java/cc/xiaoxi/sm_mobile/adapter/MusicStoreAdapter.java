/*
 * Shows a paged list of store songs, marking the song that is playing and numbering the others.
 * Each row offers a bottom popup to play, stop or add its song. Play and stop go to an optional
 * OnOptionsListener. Add posts the song to the device over HTTP and drops the row once the request
 * succeeds. setPlaying keeps the playing flag on one row at most, and updata either appends a page
 * or, with clear, replaces the list.
 */
package cc.xiaoxi.sm_mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Api;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.bean.MusicInfo;
import cc.xiaoxi.sm_mobile.bean.response.BaseResponse;
import cc.xiaoxi.sm_mobile.utils.CommonUtil;
import cc.xiaoxi.sm_mobile.utils.LogUtil;

import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class MusicStoreAdapter extends SimpleAdapter {

    private PopupWindow popupWindow;
    private View popupWindowView = null;
    private ArrayList<MusicInfo> musics = new ArrayList<>();
    /**
     * Null until setOnOptionsListener is called. While it is null, tapping play or stop only
     * closes the popup.
     */
    private OnOptionsListener onOptionsListener;

    public MusicStoreAdapter(Context context) {
        super(context);
    }

    public void setOnOptionsListener(OnOptionsListener onOptionsListener) {
        this.onOptionsListener = onOptionsListener;
    }

    @Override public int getCount() {
        return musics.size();
    }

    @Override public Object getItem(int position) {
        return musics.get(position);
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHelper viewHelper;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_musicstore_item, parent, false);
            viewHelper = new ViewHelper(convertView);
            convertView.setTag(viewHelper);
        } else {
            viewHelper = (ViewHelper) convertView.getTag();
        }
        viewHelper.createView.setText(musics.get(position).createTime);
        // Rebound on every call, so a recycled view acts on the row it now shows.
        viewHelper.optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                initPopupWindow(parent, musics.get(position), position);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                initPopupWindow(parent, musics.get(position), position);
            }
        });
        // The playing row drops its number and shows the listening icon. Any other row gets its
        // 1-based number first: at position 2, "Rain.mp3" becomes "3.Rain.mp3", which splitName
        // cuts to "3.Rain".
        if (musics.get(position).isPlaying) {
            viewHelper.nameView.setText(splitName(musics.get(position).musicName));
            viewHelper.listeningView.setVisibility(View.VISIBLE);
        } else {
            viewHelper.nameView.setText(splitName(position + 1 + "." + musics.get(position).musicName));
            viewHelper.listeningView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Each call builds a new focusable popup, as wide as the display and as tall as the list,
     * anchored flush to the bottom edge.
     */
    private void initPopupWindow(View parentView, final MusicInfo info, final int position) {
        popupWindowView = inflater.inflate(R.layout.view_musicstore_adapter_popup, null);
        popupWindow = new PopupWindow(popupWindowView, Constant.DISPLAY_WIDTH, parentView.getHeight(), true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e0000000")));
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        LinearLayout readLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_read_layout);
        LinearLayout addLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_add_layout);
        LinearLayout stopLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_stop_layout);
        final LinearLayout subLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_sub_layout);
        TextView nameView = (TextView) popupWindowView.findViewById(R.id.popup_view_name_text);
        nameView.setText(info.musicName);
        // Dimmed while the popup is open; the alpha goes back to 255 on dismiss.
        popupWindow.getBackground().setAlpha(50);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override public void onDismiss() {
                popupWindow.getBackground().setAlpha(255);
            }
        });

        // A touch above the action panel closes the popup, and returning false lets the event pass
        // on.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getY() < subLayout.getY()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        stopLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    popupWindow.dismiss();
                    if (onOptionsListener != null) onOptionsListener.onStop();
                }
                return true;
            }
        });
        // Closes the popup first and then starts the asynchronous push. The row is removed only
        // after the request succeeds.
        addLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    popupWindow.dismiss();
                    pushDown(info, position);
                }
                return true;
            }
        });
        readLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    popupWindow.dismiss();
                    // setPlaying runs only when a listener is set, so without one the playing mark
                    // does not move.
                    if (onOptionsListener != null) {
                        setPlaying(position);
                        onOptionsListener.onPlay(info);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Returns the text before the first ".MP3", checked ahead of ".mp3", and returns null for null
     * input. The key goes to split quoted, so its "." matches only a dot.
     */
    private String splitName(String musicName) {
        if (musicName == null) return null;
        if (!musicName.contains(".MP3") && !musicName.contains(".mp3")) {
            return musicName;
        } else {
            String key = null;
            // ".MP3" wins when both forms appear: "A.mp3B.MP3" splits on ".MP3" and gives
            // "A.mp3B".
            if (musicName.contains(".MP3")) {
                key = ".MP3";
            } else if (musicName.contains(".mp3")) key = ".mp3";
            String[] names = musicName.split(Pattern.quote(key));
            // split drops trailing empty strings, so a name that is exactly ".mp3" yields an empty
            // array and falls through to return null.
            if (names != null && names.length > 0) return names[0];
        }
        return null;
    }

    /**
     * Appends to the existing rows without clearing them. A null list is ignored.
     */
    public void updata(ArrayList<MusicInfo> musics) {
        if (musics != null) {
            if (this.musics == null) this.musics = new ArrayList<>();
            this.musics.addAll(musics);
            notifyDataSetChanged();
        }
    }

    /**
     * With clear true, the old rows are dropped before the new ones are appended. A null list
     * leaves the old rows in place even when clear is true.
     */
    public void updata(ArrayList<MusicInfo> musics, boolean clear) {
        if (musics != null) {
            if (clear) this.musics.clear();
            updata(musics);
        }
    }

    /**
     * position must be in range, or ArrayList.remove throws IndexOutOfBoundsException.
     */
    public void removeData(int position) {
        if (musics != null) {
            musics.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Unmarks every row, then marks this one, so at most one row shows as playing.
     */
    public void setPlaying(int position) {
        for (MusicInfo music : musics) {
            music.isPlaying = false;
        }
        // An out-of-range position throws here, after every flag has already been cleared.
        musics.get(position).isPlaying = true;
        notifyDataSetChanged();
    }

    class ViewHelper {
        SimpleDraweeView coverView;
        ImageView listeningView;
        TextView nameView;
        TextView createView;
        LinearLayout optionsLayout;

        public ViewHelper(View view) {
            listeningView = (ImageView) view.findViewById(R.id.musicstore_view_item_listening_view);
            nameView = (TextView) view.findViewById(R.id.musicstore_view_item_name_text);
            createView = (TextView) view.findViewById(R.id.musicstore_view_item_create_textview);
            coverView = (SimpleDraweeView) view.findViewById(R.id.musicstore_view_item_coverview);
            optionsLayout = (LinearLayout) view.findViewById(R.id.musicstore_view_item_options_layout);
        }
    }

    /**
     * A plain class with empty default methods, so a caller overrides only the callbacks it needs.
     */
    public static class OnOptionsListener {
        public void onPlay(MusicInfo musicInfo) {}

        private void onPlay(int position) {}

        public void onStop() {}
    }

    /**
     * Posts form data to path /10103 on the device host, with type "2" and the MP3 name, path and
     * music type. On success the pushed row is removed wherever it is by then.
     */
    private void pushDown(final MusicInfo musicInfo, final int position) {
        LogUtil.i("pushDown=" + musicInfo.toString());
        HashMap<String, String> params = new HashMap<>();
        // Reads customerId from Account's mUserInfo, so user info must be loaded before a push.
        params.put("customerId", Account.getInstance().mUserInfo.customerId);
        params.put("type", "2");
        params.put("musicName", musicInfo.Mp3Name);
        params.put("musicPath", musicInfo.Mp3Path);
        // musicType is sent as its decimal string, so 3 becomes "3".
        params.put("musicType", musicInfo.musicType + "");

        // Runs on the shared LiteHttp client without blocking the caller. The empty braces create
        // an anonymous subclass, which keeps BaseResponse as the type the JSON response is parsed
        // into.
        CommonUtil.getInstance().mLiteHttp.executeAsync(
                new JsonAbsRequest<BaseResponse>(Api.XiApi.spliceHost(Account.getInstance().mLocalHost.devHost.ip, Api.XiApi.API_ADD)) {
                }.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<BaseResponse>() {
                    // A failure is only logged, and the row stays in the list.
                    @Override public void onFailure(HttpException e, Response<BaseResponse> response) {
                        super.onFailure(e, response);
                        LogUtil.i("pushDown=" + e);
                    }

                    @Override public void onSuccess(BaseResponse baseResponse, Response<BaseResponse> response) {
                        super.onSuccess(baseResponse, response);
                        LogUtil.i("pushDown=" + response.toString());
                        // This runs once the request finishes, when other rows may have gone: the
                        // pushed row is looked up again, and nothing is removed if it has left the list.
                        int index = musics.indexOf(musicInfo);
                        if (index != -1) removeData(index);
                    }
                }).setHttpBody(new UrlEncodedFormBody(params)));
    }
}
