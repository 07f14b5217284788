/*
 * Lists songs of one music type and numbers each row. Tapping a row opens a bottom popup to play,
 * stop or delete that song. getView wires both the row and its options area to initPopupWindow,
 * which builds a fresh popup on each call and sends the chosen action to the Account singleton.
 * Deleting asks for confirmation first, then tells Account and removes the row from the local
 * list. The popup is raised above the bottom edge by the offset given to setAdViewHeight.
 */
package cc.xiaoxi.sm_mobile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.bean.MusicInfo;

import java.util.ArrayList;

public class MusicAdapter extends SimpleAdapter {

    private PopupWindow popupWindow;
    private View parentView;
    private View popupWindowView = null;
    private int adViewHeight = 0;
    /**
     * Set on a MusicInfo just before it is played or deleted, so Account receives the type of the
     * list the song came from.
     */
    private int musicType;
    private ArrayList<MusicInfo> musics = new ArrayList<>();

    public MusicAdapter(int musicType, Context context) {
        super(context);
        this.musicType = musicType;
    }

    @Override public int getCount() {
        return musics.size();
    }

    @Override public MusicInfo getItem(int position) {
        return musics.get(position);
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHelper viewHelper;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_musicadapter, parent, false);
            viewHelper = new ViewHelper(convertView);
            convertView.setTag(viewHelper);
        } else {
            viewHelper = (ViewHelper) convertView.getTag();
        }
        // Numbering starts at 1, so position 0 with the name "Song" shows "1.Song".
        viewHelper.nameView.setText(position + 1 + "." + musics.get(position).musicName);
        viewHelper.authorView.setText(musics.get(position).author);

        // Both listeners are replaced on every bind, so a recycled view opens the popup for the
        // row it now shows.
        viewHelper.optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                initPopupWindow(parent, position);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                initPopupWindow(parent, position);
            }
        });
        return convertView;
    }

    /**
     * A null list is ignored. Otherwise the given songs are copied in and replace every existing
     * row.
     */
    public void updata(ArrayList<MusicInfo> musics) {
        if (musics != null) {
            if (this.musics == null) this.musics = new ArrayList<>();
            this.musics.clear();
            this.musics.addAll(musics);
            notifyDataSetChanged();
        }
    }

    /**
     * Each call inflates a new layout and popup and replaces the references held in popupWindow
     * and popupWindowView. The popup is focusable (last argument true), spans the display width
     * and is as tall as the list view.
     */
    private void initPopupWindow(View parentView, final int position) {
        final MusicInfo musicInfo = musics.get(position);
        popupWindowView = inflater.inflate(R.layout.view_musicdapter_popup, null);
        popupWindow = new PopupWindow(popupWindowView, Constant.DISPLAY_WIDTH, parentView.getHeight(), true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e0000000")));
        // The y offset adViewHeight lifts the popup that many pixels above the bottom edge. It is
        // 0 until setAdViewHeight is called.
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, adViewHeight);
        LinearLayout readLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_read_layout);
        LinearLayout deleteLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_delete_layout);
        LinearLayout stopLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_stop_layout);
        final LinearLayout subLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_sub_layout);
        TextView nameView = (TextView) popupWindowView.findViewById(R.id.popup_view_name_text);
        nameView.setText(musicInfo.Mp3Name);
        // Dims the backdrop while the popup is shown. The dismiss listener sets the alpha back to
        // 255.
        popupWindow.getBackground().setAlpha(50);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override public void onDismiss() {
                popupWindow.getBackground().setAlpha(255);
            }
        });

        // A touch above the action panel, where y is less than subLayout's top, closes the popup.
        // Returning false lets the event continue on.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getY() < subLayout.getY()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        // Each action fires on ACTION_UP. Returning true for every event keeps the whole gesture
        // with this view.
        stopLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Account.getInstance().stop();
                    popupWindow.dismiss();
                }
                return true;
            }
        });
        readLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    musicInfo.musicType = musicType;
                    Account.getInstance().playMusic(musicInfo);
                    popupWindow.dismiss();
                }
                return true;
            }
        });
        deleteLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Deletion needs confirmation. Only the positive button closes the popup,
                    // tells Account and drops the row; the negative button just closes the dialog.
                    new AlertDialog.Builder(context).setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            popupWindow.dismiss();
                            musicInfo.musicType = musicType;
                            Account.getInstance().deleteMusic(musicType, musicInfo);
                            musics.remove(position);
                            notifyDataSetChanged();
                        }
                    })
                            .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setTitle(context.getResources().getString(R.string.tips))
                            .setMessage(context.getResources().getString(R.string.delete_confirmation) + ":" + musicInfo.musicName)
                            .create().show();
                }
                return true;
            }
        });
    }

    /**
     * Pixel offset from the bottom edge used by popups opened later. A popup that is already
     * showing does not move.
     */
    public void setAdViewHeight(int adViewHeight) {
        this.adViewHeight = adViewHeight;
    }

    class ViewHelper {
        LinearLayout optionLayout;
        TextView idView;
        TextView nameView;
        TextView authorView;

        public ViewHelper(View view) {
            optionLayout = (LinearLayout) view.findViewById(R.id.musicadapter_view_item_options_layout);
            idView = (TextView) view.findViewById(R.id.musicadapter_view_item_id_text);
            nameView = (TextView) view.findViewById(R.id.musicadapter_view_item_name_view);
            authorView = (TextView) view.findViewById(R.id.musicadapter_view_item_author_view);
        }
    }
}
