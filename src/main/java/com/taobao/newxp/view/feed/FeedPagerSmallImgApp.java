/*
 * Inflates a card for one promoter that shows a title, a description, a cover image and a button
 * whose click goes to PromoterClickHandler with the current service. The image height comes from
 * the entity's landing_size, a WIDTHxHEIGHT string, capped at 60dp. The image itself is loaded
 * only once the view is attached to a window and has no drawable yet.
 */
package com.taobao.newxp.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.controller.PromoterClickHandler;
import com.taobao.newxp.view.widget.CYCImageView;

public class FeedPagerSmallImgApp extends FrameLayout {
    Promoter promoter;

    public int mReduceHeight = 0;

    ExchangeDataService service;

    CYCImageView coverImage;
    /**
     * Cover height in pixels, set in the constructor; it stays 0 if landing_size cannot be parsed.
     */
    public int imageHeight = 0;

    public FeedPagerSmallImgApp(final Context context, Promoter promoter, ExchangeDataService service) {
        super(context);
        this.service = service;
        this.promoter = promoter;
        // Inflating with this as root attaches the layout as a child, so v is this view and the
        // lookups search it.
        final View v = View.inflate(context, FeedRes.layout_taobao_xp_feed_style_pager_smallimg_app(context), this);
        ((TextView) v.findViewById(FeedRes.taobao_xp_title(context))).setText(promoter.title);
        ((TextView) v.findViewById(FeedRes.taobao_xp_des(context))).setText(promoter.description);
        coverImage = (CYCImageView) v.findViewById(FeedRes.taobao_xp_image(context));
        try {
            // For "300x100" at density 2 the height is 100dp = 200px, capped at 60dp = 120px. A
            // malformed string throws into the empty catch, leaving imageHeight at 0 and the
            // layout height unchanged.
            if(!TextUtils.isEmpty(service.getEntity().landing_size)){
                String[] landingSizes = service.getEntity().landing_size.split("x");
                imageHeight = dip2px(context, Integer.parseInt(landingSizes[1]));
                if(imageHeight > dip2px(context, 60)){
                    imageHeight = dip2px(context, 60);
                }
                ViewGroup.LayoutParams params = coverImage.getLayoutParams();
                params.height = imageHeight;
            }else{
                imageHeight = dip2px(context, 60);
            }
        } catch (Exception e) {
        }
        // Cleared so that onAttachedToWindow finds no drawable and starts the load.
        coverImage.setImageDrawable(null);
        Button btn = (Button) v.findViewById(FeedRes.taobao_xp_download(context));
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the service field at click time, so a later setService call changes which
                // service receives the click.
                PromoterClickHandler.handleClick(FeedPagerSmallImgApp.this.promoter, FeedPagerSmallImgApp.this.getContext(),
                        FeedPagerSmallImgApp.this.service, true);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped when a drawable is already set, so reattaching does not reload. With a landing
        // size, the scaled loader gets the parsed width and height, e.g. 300 and 100; a parse
        // failure falls back to the plain load.
        if (coverImage.getDrawable() == null) {
            if (TextUtils.isEmpty(service.getEntity().landing_size)) {
                FeedViewFactory.getImageFetcher().loadImage(promoter.img, coverImage);
            } else {
                try {
                    String[] landingSizes = service.getEntity().landing_size.split("x");
                    int width = Integer.parseInt(landingSizes[0]);
                    int height = Integer.parseInt(landingSizes[1]);
                    FeedViewFactory.getImageFetcher().loadScaledImage(promoter.img, coverImage, width, height,
                            service, promoter, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    FeedViewFactory.getImageFetcher().loadImage(promoter.img, coverImage);
                }
            }
        }
    }

    /**
     * Replaces the service used by later clicks and image loads; the texts and image height set in
     * the constructor are not recomputed.
     */
    public void setService(ExchangeDataService service){
        this.service = service;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        // Divides by density and adds 0.5 before truncating, so 301px at density 2 gives 150.5 +
        // 0.5 = 151dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Multiplies by density and rounds the same way, e.g. 60dp at density 1.5 gives 90px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
