/*
 * Fills an image view with a downloaded contact photo, and uses the avatar_contact drawable when
 * no bitmap arrives.
 */
package com.ralvenia.spotlight.jalise.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.widget.ReviewerImageView;

public class ContactImageDownloader extends AsyncUploadImage {

    private static final String TAG = ContactImageDownloader.class.getSimpleName();

    public ContactImageDownloader(ImageView imageView){

        super(imageView);

    }

    /**
     * Unwraps the ReviewerImageView to its inner ImageView, so the image is set on that inner
     * view.
     */
    public ContactImageDownloader(ReviewerImageView imageView){

        super(imageView.getImageView());

    }

    @Override
    protected void swapImage(Bitmap response){
        // A null bitmap gets the bundled placeholder avatar instead.
        if(response!=null){
            iv.setImageBitmap(response);
            Log.i(TAG,"image download ok！！！");

        }else{
            iv.setImageResource(R.drawable.avatar_contact);

            Log.i(TAG,"image download false！！！");

        }

    }

}
