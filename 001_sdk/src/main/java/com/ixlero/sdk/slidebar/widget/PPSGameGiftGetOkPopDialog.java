/*
 * Shown after a gift is claimed, displaying its code with a copy button and a how-to-use button.
 * The constructor only stores the code and gift details; onCreate inflates the layout and puts the
 * code in the text view. Copy places the code on the clipboard and shows a toast only if
 * ClipBoradUtil reports success. How-to-use opens PPSGameSlidebarCommonActivity with the
 * gift-detail fragment mark and every stored field as string extras. Every click that reaches
 * onClick closes the dialog.
 */
package com.ixlero.sdk.slidebar.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.util.ClipBoradUtil;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

public class PPSGameGiftGetOkPopDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String codeStr;

    private View copyBtn;
    private TextView codeTF;
    private Button howToUse;

    private String titleStr;
    private String nameStr;
    private String contentStr;
    private String methodStr;
    private String giftID;
    /**
     * Kept as a String and passed through unchanged under the extra name "hasGet".
     */
    private String hasGetGift;


    public PPSGameGiftGetOkPopDialog(Context context, String codeStr, String title,
    		String name, String content, String method, String giftId, String getGiftFlag) {
        super(context, PPSResourcesUtil.getStyleId(context, "slidebar_PPSProgressDialog"));
        this.context = context;
        this.codeStr = codeStr;

        this.titleStr = title;
        this.nameStr = name;
        this.contentStr = content;
        this.methodStr = method;
        this.giftID = giftId;
        this.hasGetGift = getGiftFlag;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PPSResourcesUtil.getLayoutId(context, "sliderbar_ppsgame_pop_getgame_ok"));
        copyBtn = findViewById(PPSResourcesUtil.getViewID(context, "game_getgameok_copy_btn"));
        codeTF = (TextView) findViewById(PPSResourcesUtil.getViewID(context, "game_getgameok_code_text"));
        howToUse = (Button)findViewById(PPSResourcesUtil.getViewID(context, "game_getgameok_copy_how_use"));
        codeTF.setText(codeStr);

        copyBtn.setOnClickListener(this);
        howToUse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Matched by identity, so only the exact view set up in onCreate triggers the copy.
        if(copyBtn == v){
            if(ClipBoradUtil.copyStrToClipboard(codeStr, context)){
                // No message is shown when the copy fails, and the dialog still closes.
                Toast.makeText(context, PPSResourcesUtil.getStringId(context, "ppsgame_pop_copy_ok"), Toast.LENGTH_SHORT).show();
            }

        }else if(v == howToUse){
            // Starting an activity from context needs no new-task flag only when context is an
            // Activity.
            Intent intent = new Intent(context, PPSGameSlidebarCommonActivity.class);
            intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.SlidebarGiftDetailFragment_mark);
            intent.putExtra("title", titleStr);
            intent.putExtra("name", nameStr);
            intent.putExtra("method", methodStr);
            intent.putExtra("content", contentStr);
            // The gift code travels under the extra name "key", and the gift id under "giftId".
            intent.putExtra("key", codeStr);
            intent.putExtra("giftId", giftID);
            intent.putExtra("hasGet", hasGetGift);
            context.startActivity(intent);

        }
        // Also reached after the activity is started, so the dialog never stays behind it.
        dismiss();
    }


}
