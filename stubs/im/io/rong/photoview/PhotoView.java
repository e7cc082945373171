// Stand-in for the IM SDK's PhotoView (the SDK is not served): an image view whose tap reaches
// the OnPhotoTapListener; no zoom.
package io.rong.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPhotoTapListener(final PhotoViewAttacher.OnPhotoTapListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoTap(v, 0.5f, 0.5f);
            }
        });
    }
}
