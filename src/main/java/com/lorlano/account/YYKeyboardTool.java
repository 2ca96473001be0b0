/*
 * Drives a D-pad keypad: one shared instance collects key views from a layout, links each to its
 * left, right, up and down neighbours, and moves a current selection, mDefView, among them.
 * setCallback must come first, since it stores the callback and runs init, which ends by selecting
 * the first key through it. okKeyDown and okKeyUp then feed key codes in; each move fires
 * onViewUnSelect on the old view and onViewSelect on the new one, while move and setmDefView
 * change the selection silently. setUp, setDown and addExButton rewire links after init, and purge
 * resets state for another layout.
 */
package com.lorlano.account;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cq.utils.PrintUtils;
import com.ixnonex.tvpay.IxnoNexCommon;

import java.util.ArrayList;

public class YYKeyboardTool{

    public enum YYDirection{
        up,
        down,
        left,
        right
    }

    public enum YYKEYCODES{
        NEXT(11), SURE(12), BACK(13);
        int tag;
        YYKEYCODES(int tag){
            this.tag = tag;
        }
    }

    /**
     * The currently selected key; getInfoByDirection always starts from its entry.
     */
    private View mDefView = null;
    /**
     * One entry per key with its neighbour links; lookups compare views by identity and return the
     * first match.
     */
    private ArrayList<YYKEYINFO> mList = new ArrayList<YYKeyboardTool.YYKEYINFO>();
    private YYKeyCallback mCallback = null;
    private static YYKeyboardTool tool = null;
    private View mBindingView;//绑定views
    private View mFocusView;//焦点view
    private int mKeyCode;
    /**
     * Only when true does setUp rewire any links.
     */
    private boolean is_getcode=false;
    /**
     * Key views in collection order; the view at index i carries tag i + 1, and setUp and setDown
     * address keys by these indexes.
     */
    private ArrayList<View> list;
    /**
     * Neighbour links and enabled flag for one view; a null link means no move that way, and a
     * disabled entry can't be moved to by okKeyUp or pressed.
     */
    private class YYKEYINFO{
        private View left = null;
        private View right = null;
        private View up = null;
        private View down = null;
        private boolean enable = true;
        private View mCurView = null;
    }

    public static YYKeyboardTool getInstance(){
        // Created on the first call and shared after that; purge clears its state but keeps the
        // same object.
        if(tool != null){
            return tool;
        }
        tool = new YYKeyboardTool();
        return tool;
    }

    public static void purge(){
        if(tool != null){
            tool.mList.clear();
            tool.mDefView = null;
            tool.mCallback = null;
            tool.mBindingView = null;
            tool.mFocusView = null;
            // -1 marks that no key code has been seen since the reset; is_getcode and list are
            // left as they are.
            tool.mKeyCode = -1;
        }
    }

    public void setCode(boolean is_getcode){
        this.is_getcode=is_getcode;
    }
    public void setCallback(View view, YYKeyCallback callback){
        this.mCallback = callback;
        init(view);
    }

    public void init(View view){
        // list is rebuilt on each call, but mList is only appended to, so calling init again
        // without purge leaves older entries that getInfo finds first.
        list = new ArrayList<View>();
        if(view instanceof ViewGroup){
            ViewGroup viewRoot = (ViewGroup) view;
            for(int i = 0; i < viewRoot.getChildCount(); ++i){
                View child = viewRoot.getChildAt(i);
                // Only direct LinearLayout children of the root are searched, and only their
                // direct children become keys, row by row in layout order.
                if(child instanceof LinearLayout ){
                    ViewGroup viewCur = (ViewGroup) child;
                    for(int j = 0; j < viewCur.getChildCount(); ++j){
                        View v = viewCur.getChildAt(j);
                        list.add(v);
                    }
                }
            }

            // keys are laid out as a grid of 4 columns; key 13 is treated as an extra bottom row
            int col = 4;
            // Rows 0 to 2 get full grid links; with 14 keys, index 6 is row 1, column 2, so left
            // 5, right 7, up 2, down 10.
            int row = 3;
            for(int i = 0; i < list.size(); ++i){
                View v = list.get(i);
                YYKEYINFO info = new YYKEYINFO();
                v.setTag(i + 1);
                if(i == 0){
                    mDefView = v;
                }
                int colVal = i % col;
                int rowVal = i / col;
                // Index 13 is pushed past the grid rows so it falls to the last branch and links
                // only up.
                if(i==13)
                    rowVal=4;
                if(rowVal<row){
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
                        // Every key in grid row 2 points down to the second-to-last key; with 14
                        // keys that is index 12.
                        info.down = list.get(list.size() - 2);
                    }else if(rowVal<2){
                        info.down = list.get(i + col);
                    }
                }else if(rowVal==row){
                    // Row 3 has no left or right links and goes up to two places right of the key
                    // directly above: index 12 goes up to 10 and down to the last key, 13.
                    info.up = list.get(i - col+2);
                    info.down = list.get(list.size()-1);
                }else{
                    info.up = list.get(list.size()-2);
                }
                info.mCurView = v;
                mList.add(info);
            }

        }
        for(int i = 0; i < list.size(); ++i){
            View v = list.get(i);
            printOut(v);
        }
        // With a non-ViewGroup root nothing is collected and the selection keeps its previous
        // value.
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
        if(keycode == KeyEvent.KEYCODE_DPAD_CENTER){
            YYKEYINFO curInfo = getInfo(mDefView);
            // Presses are reported only for an enabled current key; the code is stored whatever
            // key it is.
            if(this.mCallback != null && curInfo != null && curInfo.enable == true){
                this.mCallback.onYYKeyDown(mDefView);
            }
        }
        mKeyCode = keycode;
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
        // mDefView must have an entry, or the field reads below fail on null.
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
        // A neighbour not registered in mList counts as no move.
        if(v != null){
            return getInfo(v);
        }
        return null;
    }
    public void setUp(){
        // Precondition: the current key's down and up neighbours, and the up neighbour's right,
        // left and left-of-left, all have entries. With 14 keys, those four upper keys are sent
        // down to the last key and, when all their down links were already set, the down key's up
        // link goes to index 9.
        YYKEYINFO cur = getInfo(mDefView);
        YYKEYINFO down1 = getInfo(cur.down);
        YYKEYINFO up2 = getInfo(cur.up);
        YYKEYINFO up3 = getInfo(up2.right);
        YYKEYINFO up4 = getInfo(up2.left);
        YYKEYINFO up5 = getInfo(up4.left);
        if(is_getcode){
            if (down1.up!=null && up2.down!=null && up3.down!=null && up4.down!=null && up5.down!=null) {
                down1.up = list.get(list.size()-5);
            }

            up2.down = list.get(list.size()-1);
            up3.down = list.get(list.size()-1);
            up4.down = list.get(list.size()-1);
            up5.down = list.get(list.size()-1);
            PrintUtils.i("下er个up1"+(list.size()-5));
        }


    }
    public void setDown(){
        // Needs at least 14 keys: views 8 to 11 link down, and view 13 links up, to view 12.
        YYKEYINFO up1=getInfo(list.get(13));
        YYKEYINFO up2 = getInfo(list.get(11));
        YYKEYINFO up3 = getInfo(list.get(10));
        YYKEYINFO up4 = getInfo(list.get(9));
        YYKEYINFO up5 = getInfo(list.get(8));
        if (!(up1==null||up2==null||up3==null||up4==null||up5==null)) {
            up1.up = list.get(12);
            up2.down = list.get(12);
            up3.down = list.get(12);
            up4.down = list.get(12);
            up5.down = list.get(12);
        }
    }
    public void okKeyUp(int keycode){

        mKeyCode = keycode;
        YYDirection direction = null;
        boolean isPlayBtnSound = true;
        // Center and Enter report onYYKeyUp and the four arrows pick a direction; all six play the
        // button sound, and any other key does nothing further.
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
            int viewID = mDefView.getTag() instanceof Integer ? (Integer) mDefView.getTag() : 0;
            if(direction==YYDirection.down && info!=null && info.enable!=true && viewID!=9 && viewID!=10 && viewID!=11 ){
            }
            // The selection moves only to an existing, enabled neighbour; at an edge or beside a
            // disabled key it stays put.
            if(info != null && info.enable == true){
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
    public View getmBindingView() {
        return mBindingView;
    }

    public void setmBindingView(View mBindingView) {
        this.mBindingView = mBindingView;
    }
    public void pause(){
        if(this.mCallback != null && mDefView != null){
            mCallback.onViewUnSelect(mDefView);
        }
    }

    public void setmDefView(View mDefView){
        this.mDefView = mDefView;
    }
    public void resume(){
        if(this.mCallback != null && mDefView != null){
            mCallback.onViewSelect(mDefView);
        }
    }

    public void addExButton(View v, View parent, YYDirection direction){
        // Links v to a registered parent in one direction and gives v a new entry with the reverse
        // link; an unregistered parent adds nothing, and the new entry starts enabled.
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

    public void move(YYDirection direction){
        // Unlike okKeyUp, this moves without callbacks or sound and ignores the enabled flag.
        YYKEYINFO info = getInfoByDirection(direction);
        if(info != null){
            mDefView = info.mCurView;
        }
    }

    public View getNowView(){
        return mDefView;
    }
}
