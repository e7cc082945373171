/*
 * Shows one image full screen in a zoomable PhotoView, loading the URL from the "imgUrl" extra
 * with Picasso. Tapping the photo and pressing back both finish the activity with a fade
 * transition.
 */
package com.telroria.zm.wszj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.telroria.zm.wszj.R;

import io.rong.photoview.PhotoView;
import io.rong.photoview.PhotoViewAttacher;

public class ImageViewActivit extends Activity {
    private PhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activit_imaview);
        // setImg looks the view up itself, so loading can start before the photoView field is
        // assigned on the next line.
        setImg(getIntent().getStringExtra("imgUrl"));
        photoView=(PhotoView)findViewById(R.id.myimageview);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                ImageViewActivit.this.finish();
                // Called right after finish, so the close uses the fade animations instead of the
                // default transition.
                ImageViewActivit.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            @Override
            public void onOutsidePhotoTap() {

            }
        });
    }

    private void setImg(String imgUrl) {
        PhotoView photoView = (PhotoView) findViewById(R.id.myimageview);
        Picasso.with(this).load(imgUrl).into(photoView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first, non-repeated back event closes the screen; for every other key false is
        // returned, leaving it unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return false;
    }
}
