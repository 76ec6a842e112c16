package com.mbridge.msdk.widget;

import android.content.Context;
import android.widget.ImageView;

import com.mbridge.msdk.out.Campaign;

/**
 * Stand-in of Mintegral's MBAdChoice (not Mintegral's code): a plain ImageView badge that keeps
 * the campaign it is given.
 */
public class MBAdChoice extends ImageView {
    private Campaign campaign;

    public MBAdChoice(Context context) {
        super(context);
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }
}
