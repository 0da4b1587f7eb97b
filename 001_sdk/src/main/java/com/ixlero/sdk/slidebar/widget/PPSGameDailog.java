/*
 * A general confirmation dialog with a title, a message, a confirm button and an optional cancel
 * button. The layout is inflated in the constructor, so the setters work right after construction
 * and before show. Confirm closes the dialog and then calls the PPSGameDialogListener if one is
 * set; cancel only closes it.
 */
package com.ixlero.sdk.slidebar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

public class PPSGameDailog extends Dialog implements View.OnClickListener {
    private TextView titleTextView;
    private TextView messageTextView;
    private Button cancelBtn;
    private Button commintBtn;
    private PPSGameDialogListener listener;
    public PPSGameDailog(Context context){
        super(context, PPSResourcesUtil.getStyleId(context, "slidebar_PPSProgressDialog"));
        setContentView(PPSResourcesUtil.getLayoutId(context, "ppsgame_dialog"));
        // Places the dialog window in the centre of the screen.
        getWindow().getAttributes().gravity = Gravity.CENTER;
        titleTextView = (TextView) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_dialog_title"));
        messageTextView = (TextView) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_dialog_message"));
        commintBtn = (Button) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_dialog_commint"));
        commintBtn.setOnClickListener(this);
        cancelBtn = (Button) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_dialog_cancel"));
        cancelBtn.setOnClickListener(this);
    }

    public void setTitle(String title){
        titleTextView.setText(title);
    }

    public void setMessage(String mssage){
        messageTextView.setText(mssage);
    }

    /**
     * GONE removes the cancel button from the layout, so it leaves no empty space when hidden.
     */
    public void setCancelButtonShow(boolean isShow){
        if(isShow){
            cancelBtn.setVisibility(View.VISIBLE);
        }else{
            cancelBtn.setVisibility(View.GONE);
        }
    }

    public void setDialogListener(PPSGameDialogListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Compares view ids; the dialog is dismissed before the callback runs, and a null listener
        // just closes it.
        if(v.getId() == commintBtn.getId()){
            dismiss();
            if(listener != null){
                listener.onclick();
            }
        }
        if(v.getId() == cancelBtn.getId()){
            dismiss();
        }

    }

    /**
     * Called only for the confirm button; cancel has no callback.
     */
    public interface PPSGameDialogListener{
        public void onclick();
    }
}
