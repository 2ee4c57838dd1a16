/*
 * Shows content on a secondary display by switching one area between a text view and an image
 * view. onCreate binds the views and shows the default tip text. The update, showImage and GIF
 * methods then choose which view is visible. Hiding an image or GIF always brings back the tip
 * text.
 */
package za.co.melsania.genesissystems.views;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import za.co.melsania.genesissystems.R;

public class WisePresentation extends Presentation {
    private TextView tvContent;
    private TextView tvTitle;
    private ImageView imageView;
    private static final String TAG = WisePresentation.class.getSimpleName();

    public WisePresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presentation_layout);
        tvContent = findViewById(R.id.tv_presentation_content);
        imageView = findViewById(R.id.iv_presentation_image);
        tvTitle=findViewById(R.id.tv_presentation_title);
        setPreText();
    }

    /**
     * Puts the two tip strings on separate lines, centred; it does nothing while tvContent is
     * unbound.
     */
    public void setPreText() {
        if(tvContent  != null){
            tvContent.setGravity(Gravity.CENTER);
            String text = getContext().getString(R.string.tip_screen_demo) + "\n" + getContext().getString(R.string.tip_nfc_here);
            tvContent.setText(text);
        }
    }

    public void updateContent(String content) {
        if(tvContent  != null){
            tvContent.setText(content);
        }
    }

    /**
     * size goes to setTextSize, so it is read as scaled pixels, and align is a Gravity value. The
     * image view is hidden before the text is shown.
     */
    public void updateContent(String content, int size, int align) {
        Log.d(TAG, "updateContent text: "+content+" ,textSize: "+size+" ,displayMode: "+align);
        imageView.setVisibility(View.GONE);
        if(tvContent  != null){
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setTextSize(size);
            tvContent.setGravity(align);
            tvContent.setText(content);
        }
        Log.d(TAG, "updateContent end ");
    }

    /**
     * With showImage false, imageId is ignored and the tip text returns.
     */
    public void showImage(int imageId, boolean showImage) {
        if (showImage) {
            tvContent.setVisibility(View.GONE);
            imageView.setImageResource(imageId);
            imageView.setVisibility(View.VISIBLE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            setPreText();
        }
    }

    /**
     * Same switching as the resource-id overload, but takes an already decoded bitmap.
     */
    public void showImage(Bitmap imageBitmap, boolean showImage) {
        if (showImage) {
            tvContent.setVisibility(View.GONE);
            imageView.setImageBitmap(imageBitmap);
            imageView.setVisibility(View.VISIBLE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            setPreText();
        }
    }

    /**
     * Load local GIF
     */
    public void loadLocalGif(int gifResId) {
        // Returns silently if onCreate has not bound the image view yet.
        if (imageView == null) {
            return;
        }
        // Local resource, so no disk cache is used.
        Glide.with(getContext()).asGif().load(gifResId).
                diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);

        // The image replaces the text as soon as the load is requested, while Glide finishes
        // loading asynchronously.
        tvContent.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Stop the GIF and show the default text again
     */
    public void closeGif() {
        // Clearing through Glide cancels the request and releases the animated drawable before the
        // view is emptied.
        if (imageView != null) {
            // Clear GIF content.
            Glide.with(getContext()).clear(imageView);
            imageView.setImageDrawable(null);
        }

        // Swaps back to the text view and restores the default tip text.
        tvContent.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        setPreText();
    }
}
