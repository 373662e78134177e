/*
 * Binds cross-promotion entries to slider pages. viewImpl copies each item's JSON target info into
 * the shared extras map under keys prefixed by the item's load key, sizes the page to fixed
 * dimensions, starts a Volley image load into the card image and then fills the game name back
 * from extras. Each item keeps its card ImageView, so getTargetView can hand it back by index
 * later. Both Volley calls go through wrappers that log, time the call and skip it when DexBridge
 * reports the volley package disabled.
 */
package com.fenvozo.stovesdk.control.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.JsonObject;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.manager.RequestManager;

import java.util.List;

public class CrossPromotionAdapter<T extends LoaderInfo> extends ImageSliderAdapter<T> {

    private final Context mContext;
    private ImageLoader   mLoader;

    public CrossPromotionAdapter(Context pContext, final int pResource, final List<T> pObjectList) {
        super(pContext, pResource, pObjectList);
        mContext = pContext;
        // One ImageLoader taken from the RequestManager instance serves every page this adapter
        // binds.
        mLoader = RequestManager.getInstance(mContext).getImageLoader();
    }

    @Override
    protected void viewImpl(final T item, View view) {
        final ImageView cardImage = (ImageView) view.findViewById(R.id.cardImage);
        TextView gameName = (TextView) view.findViewById(R.id.gameName);

        // Stored before loading so getTargetView returns this same ImageView for the item's
        // position.
        item.setTargetView(cardImage);
        JsonObject object = item.getTargetInfo();
        // Keys look like "7#displayGameName" for load key "7". Gson's get returns null for a
        // missing member, so a missing game_name throws a NullPointerException caught below, and
        // the thumbnail and link entries are then skipped as well.
        try {
            extras.put(item.getLoadKey()+"#displayGameName", object.get("game_name").getAsString());
            extras.put(item.getLoadKey()+"#displayImageUrl", object.get("thumbnail_img").getAsString());
            // The link is optional: an absent or JSON-null link leaves no #gotoUrl entry for this
            // item.
            if (object.get("link") != null && !object.get("link").isJsonNull()) {
                extras.put(item.getLoadKey() + "#gotoUrl", object.get("link").getAsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed pixel size from dimension resources, replacing whatever layout params the page
        // view had.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.dimen_cross_promotion_item_width),
                mContext.getResources().getDimensionPixelSize(R.dimen.dimen_cross_promotion_item_height));
        view.setLayoutParams(params);

        // Loads item.getTargetUrl(), not the thumbnail_img value stored above. When the wrapper
        // returns null no request is started and the card image keeps its current drawable.
        safedk_ImageLoader_get_f7d0b30272da9c6b24cba3f1ea84ddde(mLoader, item.getTargetUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bmp = safedk_ImageLoader$ImageContainer_getBitmap_daadff89cdc1b6706ef8e4a432ea488e(response);
                // Volley's ImageLoader can call onResponse at once with a null bitmap while the
                // request is still in flight, then again when it loads; this check skips the empty
                // call.
                if (bmp != null) {
                    cardImage.setImageBitmap(bmp);
                }
            }

            // Load failures are ignored, so the card keeps whatever image it already shows.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
            
            // When volley is disabled this returns DexBridge's generated Bitmap object instead of
            // reading the container; otherwise it times the getBitmap call.
            public Bitmap safedk_ImageLoader$ImageContainer_getBitmap_daadff89cdc1b6706ef8e4a432ea488e(ImageLoader.ImageContainer imageContainer){
                Logger.d("Volley|SafeDK: Call> Lcom/android/volley/toolbox/ImageLoader$ImageContainer;->getBitmap()Landroid/graphics/Bitmap;");
                if(!DexBridge.isSDKEnabled("com.android.volley"))
                    return (Bitmap) DexBridge.generateEmptyObject("Landroid/graphics/Bitmap;");
                StartTimeStats.getInstance().startMeasure("com.android.volley", "Lcom/android/volley/toolbox/ImageLoader$ImageContainer;->getBitmap()Landroid/graphics/Bitmap;");
                Bitmap localBitmap = imageContainer.getBitmap();
                StartTimeStats.getInstance().stopMeasure("Lcom/android/volley/toolbox/ImageLoader$ImageContainer;->getBitmap()Landroid/graphics/Bitmap;");
                return localBitmap;
            }
            
        });

        // The label comes from the extras map, so it depends on what that map holds for this key,
        // which the parsing above may not have set.
        String displayGameName = (String)getExtra(item.getLoadKey()+"#displayGameName");
        gameName.setText(displayGameName);
    }

    @Override
    public ImageView getTargetView(int pIndex) {
        // Returns the ImageView attached to the item in viewImpl, so it reflects that position's
        // most recent binding.
        return getItem(pIndex).getTargetView();
    }

    /**
     * Returns null without starting a request when volley is disabled; otherwise wraps
     * ImageLoader.get in start and stop timing measurements.
     */
    public static ImageLoader.ImageContainer safedk_ImageLoader_get_f7d0b30272da9c6b24cba3f1ea84ddde(ImageLoader imageLoader, String string, ImageLoader.ImageListener imageListener){
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/toolbox/ImageLoader;->get(Ljava/lang/String;Lcom/android/volley/toolbox/ImageLoader$ImageListener;)Lcom/android/volley/toolbox/ImageLoader$ImageContainer;");
        if(!DexBridge.isSDKEnabled("com.android.volley"))
            return null;
        StartTimeStats.getInstance().startMeasure("com.android.volley", "Lcom/android/volley/toolbox/ImageLoader;->get(Ljava/lang/String;Lcom/android/volley/toolbox/ImageLoader$ImageListener;)Lcom/android/volley/toolbox/ImageLoader$ImageContainer;");
        ImageLoader.ImageContainer localImageContainer = imageLoader.get(string, imageListener);
        StartTimeStats.getInstance().stopMeasure("Lcom/android/volley/toolbox/ImageLoader;->get(Ljava/lang/String;Lcom/android/volley/toolbox/ImageLoader$ImageListener;)Lcom/android/volley/toolbox/ImageLoader$ImageContainer;");
        return localImageContainer;
    }
    
}
