// Stand-in for the IM SDK's PhotoViewAttacher (the SDK is not served): only the listener this app uses.
package io.rong.photoview;

import android.view.View;

public class PhotoViewAttacher {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }
}
