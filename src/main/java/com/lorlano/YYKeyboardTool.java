package com.lorlano;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnonex.tvpay.IxnoNexCommon;

import java.util.ArrayList;

/**
 * Singleton that moves a selection across a grid of key views with the D-pad. It keeps the
 * selected view in mDefView and reports each change to the callback.
 */
public class YYKeyboardTool{

    public enum YYDirection{
        up,
        down,
        left,
        right
    }

    public enum YYKEYCODES{
        /**
         * These values use the same 1-based numbering that init writes into view tags.
         */
        NEXT(11), SURE(12), BACK(13);
        int tag;
        YYKEYCODES(int tag){
            this.tag = tag;
        }
    }

    private View mDefView = null;
    private ArrayList<YYKEYINFO> mList = new ArrayList<YYKeyboardTool.YYKEYINFO>();
    private YYKeyCallback mCallback = null;
    private static YYKeyboardTool tool = null;
    private View mBindingView;//绑定views
    private View mFocusView;//焦点view

    private class YYKEYINFO{
        private View left = null;
        private View right = null;
        private View up = null;
        private View down = null;
        private boolean enable = true;
        private View mCurView = null;
    }

    /**
     * Created lazily with no locking, so call it from one thread only.
     */
    public static YYKeyboardTool getInstance(){
        if(tool != null){
            return tool;
        }
        tool = new YYKeyboardTool();
        return tool;
    }

    /**
     * Clears the key map, selection and callback but keeps the instance, mBindingView and
     * mFocusView.
     */
    public static void purge(){
        if(tool != null){
            tool.mList.clear();
            tool.mDefView = null;
            tool.mCallback = null;
        }
    }

    /**
     * The callback must be set before init, because init ends by calling it.
     */
    public void setCallback(View view, YYKeyCallback callback){
        this.mCallback = callback;
        init(view);
    }

    /**
     * Key views are the children of each LinearLayout child of view, in order. mList is not
     * cleared here, so call purge before building again. getInfo returns the first match.
     */
    public void init(View view){
        ArrayList<View> list = new ArrayList<View>();
        if(view instanceof ViewGroup){
            ViewGroup viewRoot = (ViewGroup) view;
            for(int i = 0; i < viewRoot.getChildCount(); ++i){
                // Every direct child must be a ViewGroup, because the cast runs before the
                // LinearLayout check.
                ViewGroup viewCur = (ViewGroup) viewRoot.getChildAt(i);
                if(viewCur instanceof LinearLayout ){
                    for(int j = 0; j < viewCur.getChildCount(); ++j){
                        list.add(viewCur.getChildAt(j));
                    }
                }
            }

            // keys are laid out as a grid of 4 columns, with a single key on the 4th row
            int col = 4;
            // Indexes 0–11 form rows 0–2. Index 12 is on row 3 and links only up, to index 8. At
            // least 12 keys are needed, or the right and down lookups run past the list. Example:
            // index 6 is column 2, row 1, with left 5, right 7, up 2 and down 10.
            int row = 3;
            for(int i = 0; i < list.size(); ++i){
                View v = list.get(i);
                YYKEYINFO info = new YYKEYINFO();
                // Tags are 1-based, so the first key has tag 1.
                v.setTag(i + 1);
                if(i == 0){
                    mDefView = v;
                }
                int colVal = i % col;
                int rowVal = i / col;
                if(rowVal == row){
                    info.up = list.get(i - col);
                }else{
                    if(colVal != 0){
                        info.left = list.get(i - 1);
                    }
                    if(colVal != 3){
                        info.right = list.get(i + 1);
                    }
                    if(rowVal != 0){
                        info.up = list.get(i - col);
                    }
                    if(rowVal == 2){
                        // Every row-2 key points down at the last view, the single fourth-row key.
                        info.down = list.get(list.size() - 1);
                    }else{
                        info.down = list.get(i + col);
                    }
                }
                info.mCurView = v;
                mList.add(info);
            }

        }
        for(int i = 0; i < list.size(); ++i){
            printOut(list.get(i));
        }
        // If view is not a ViewGroup, no keys are added and mDefView keeps its earlier value.
        mCallback.onViewSelect(mDefView);
    }

    public void printOut(View v){
    }

    // 设置是否可以滑动到该button
    public void setEnable(View view, boolean enable){
        YYKEYINFO info = getInfo(view);
        if(info != null){
            info.enable = enable;
        }
    }

    public void okKeyDown(int keycode){
        // Only DPAD_CENTER counts on key down. ENTER is handled on key up alone.
        if(keycode == KeyEvent.KEYCODE_DPAD_CENTER){
            YYKEYINFO curInfo = getInfo(mDefView);
            if(this.mCallback != null && curInfo != null && curInfo.enable == true){
                this.mCallback.onYYKeyDown(mDefView);
                return;
            }
        }
    }

    public YYKEYINFO getInfo(View v){
        for(int i = 0; i < mList.size(); ++i){
            if(mList.get(i).mCurView == v){
                return mList.get(i);
            }
        }
        return null;
    }

    public YYKEYINFO getInfoByDirection(YYDirection direction){
        // mDefView must be a registered key, or info is null. The result is null when there is no
        // neighbour that way or the neighbour is not registered.
        YYKEYINFO info = getInfo(mDefView);
        View v = null;
        if(direction == YYDirection.left){
            v = info.left;
        }else if(direction == YYDirection.right){
            v = info.right;
        }else if(direction == YYDirection.up){
            v = info.up;
        }else if(direction == YYDirection.down){
            v = info.down;
        }
        if(v != null){
            return getInfo(v);
        }
        return null;
    }

    /**
     * Center and ENTER confirm the selected key, and arrows move the selection. The click sound
     * plays for these keys even when the move is blocked. Other keys are ignored.
     */
    public void okKeyUp(int keycode){
        YYDirection direction = null;
        boolean isPlayBtnSound = true;
        if(keycode == KeyEvent.KEYCODE_DPAD_CENTER || keycode == KeyEvent.KEYCODE_ENTER){
            YYKEYINFO curInfo = getInfo(mDefView);
            if(this.mCallback != null && curInfo != null && curInfo.enable == true){
                this.mCallback.onYYKeyUp(mDefView);
            }
        }else if(keycode == KeyEvent.KEYCODE_DPAD_UP){
            direction = YYDirection.up;
        }else if(keycode == KeyEvent.KEYCODE_DPAD_DOWN){
            direction = YYDirection.down;
        }else if(keycode == KeyEvent.KEYCODE_DPAD_LEFT){
            direction = YYDirection.left;
        }else if(keycode == KeyEvent.KEYCODE_DPAD_RIGHT){
            direction = YYDirection.right;
        }else{
            isPlayBtnSound = false;
        }

        if(isPlayBtnSound){
            IxnoNexCommon.getInstance().playButtonMusic();
        }

        if(direction != null){
            YYKEYINFO info = getInfoByDirection(direction);
            // A disabled neighbour stops the move, and nothing skips past it to the next key.
            if(info != null && info.enable == true){
                // The old view is unselected before the new one is selected, so listeners never
                // see two selected keys.
                mCallback.onViewUnSelect(mDefView);
                mDefView = info.mCurView;
                mCallback.onViewSelect(mDefView);
                return;
            }
        }
    }

    public void changeFocus(View view){
        mFocusView = view;
    }

    public void pause(){
        if(this.mCallback != null && mDefView != null){
            mCallback.onViewUnSelect(mDefView);
        }
    }

    public void resume(){
        if(this.mCallback != null && mDefView != null){
            mCallback.onViewSelect(mDefView);
        }
    }

    /**
     * Links v to parent in the given direction and links parent back to v in the opposite one. Any
     * earlier neighbour of parent in that direction is replaced. The other three directions of v
     * stay null. Nothing happens if parent is not registered.
     */
    public void addExButton(View v, View parent, YYDirection direction){
        YYKEYINFO info = getInfo(parent);
        if(info != null){
            YYKEYINFO newinfo = new YYKEYINFO();
            if(direction == YYDirection.up){
                info.up = v;
                newinfo.down = parent;
            }else if(direction == YYDirection.down){
                info.down = v;
                newinfo.up = parent;
            }else if(direction == YYDirection.left){
                info.left = v;
                newinfo.right = parent;
            }
            else if(direction == YYDirection.right){
                info.right = v;
                newinfo.left = parent;
            }
            newinfo.mCurView = v;
            mList.add(newinfo);
        }
    }

    /**
     * Changes the selection without calling the callback and without checking enable.
     */
    public void move(YYDirection direction){
        YYKEYINFO info = getInfoByDirection(direction);
        if(info != null){
            mDefView = info.mCurView;
        }
    }

    public View getmBindingView() {
        return mBindingView;
    }

    public void setmBindingView(View mBindingView) {
        this.mBindingView = mBindingView;
    }
    public View getNowView(){
        return mDefView;
    }
}
