/*
 * Fills its parent with the ad's image, scaled with FIT_CENTER over the ad's background color, and
 * opens the ad URL with an ACTION_VIEW intent when touched.
 */
package com.talbeza.netad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

class NetAdBannerAdView extends FrameLayout {
	
	/** View要素に用いる色 */
	private int backgroundColor;
	
	/** クリック時に開くURL */
	private String url;
	
    private ImageView imageView;
    private Context context;
	
	public NetAdBannerAdView(Context context, Ad ad) {
		super(context);

        this.context = context;
        // Read from the Ad's transient field, which createBannerView sets just before building
        // this view.
        backgroundColor = ad.backgroundColor;
        url = ad.url;
		
        setBackgroundColor(backgroundColor);
        
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        imageView = new ImageView(context);
        // Sample size -1 is its own cache key, apart from the 30 used by hasBitmap; a null bitmap
        // leaves the image empty.
        imageView.setImageBitmap(ad.getBitmap(-1));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}
	
    @Override
    public boolean onTouchEvent(final MotionEvent ev)
    {
        // Every event is consumed. Only ACTION_DOWN opens the URL, so the intent fires as soon as
        // a finger touches; with a null url nothing opens.
        boolean result = true;
        switch (ev.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            if (url != null) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        }
        return result;
    }
}
