/*
 * Shows an avatar image inside an inflated layout, optionally with a presence icon over it, styled
 * from XML attributes. Construction inflates the layout, finds both child views and applies
 * defaults. It then either drops the presence icon and styles the avatar border, or sizes and
 * spaces the icon and avatar. The public setters forward straight to the inner avatar image view,
 * so image and shape changes land there rather than on this layout.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.PathType;
import com.ralvenia.spotlight.jalise.ui.widget.PathClippedImageView;

public class SkypeAvatarView extends RelativeLayout {

	private PathClippedImageView avatarImage;
	private ImageView presenceIcon;
	private PathType pathType;

	public SkypeAvatarView(Context context) {
		super(context);
		applyAttributes(null);
	}

	public SkypeAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	public SkypeAvatarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.skype_avatar, this, true);

		avatarImage = (PathClippedImageView) findViewById(R.id.skype_avatar_image);
		// These defaults apply on every path: TYPE_A shape and no border. They stay unchanged when
		// attrs is null.
		pathType = PathType.TYPE_A;
		avatarImage.setPathType(PathType.TYPE_A);
		avatarImage.setBorderWidth(0);
		presenceIcon = (ImageView) findViewById(R.id.skype_avatar_presence);
		
		// Views built in code keep the presence icon with its layout-file size and margins.
		if (attrs == null) return;
		
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SkypeAvatarView);
		
		// addPresenceIcon defaults to true, so the icon is removed only when XML sets it to false.
		// Only this branch reads the clip flag and border colors, which fall back to white and
		// pale blue.
		if(!typedArray.getBoolean(R.styleable.SkypeAvatarView_addPresenceIcon, true)){
			avatarImage.setPathType(pathType);
			avatarImage.setClipCircleEnabled(typedArray.getBoolean(R.styleable.SkypeAvatarView_clipBorder, false));
			avatarImage.setBorderColor(typedArray.getColor(R.styleable.SkypeAvatarView_avatarBorderColor, getResources().getColor(R.color.white)));
			avatarImage.setBorderClickedColor(typedArray.getColor(R.styleable.SkypeAvatarView_avatarBorderPressedColor, getResources().getColor(R.color.skype_pale_blue)));
			// Recycled here because the early return skips the recycle at the end of the method.
			typedArray.recycle();
			
			removeView(presenceIcon);
			pathType = PathType.TYPE_A;
			return;
		}
		
		// getDimension returns float pixels, and each int cast truncates, e.g. 7.5 becomes 7.
		int presenceSize = (int) (typedArray.getDimension(R.styleable.SkypeAvatarView_presenceIconSize, getResources().getDimension(R.dimen.skype_avatar_presence_small)));
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) presenceIcon.getLayoutParams();
		int size = (int) (typedArray.getDimension(R.styleable.SkypeAvatarView_presenceIconMargin, getResources().getDimension(R.dimen.skype_avatar_presence_margin_small)));
		layoutParams.setMargins(size, size, size, size);
		presenceIcon.setLayoutParams(layoutParams);
		size = (int) (typedArray.getDimension(R.styleable.SkypeAvatarView_presenceIconBorderSize, getResources().getDimension(R.dimen.skype_avatar_presence_border_small)));
		presenceIcon.setPadding(size, size, size, size);
		
		size = (int)typedArray.getDimension(R.styleable.SkypeAvatarView_avatarSize, 0);
		// The default avatarSize of 0 keeps the layout's own width and height; any other value
		// sets both to it, making the avatar square.
		if(size != 0){
			avatarImage.getLayoutParams().height = size;
			avatarImage.getLayoutParams().width = size;
		}
		
		size = (int)typedArray.getDimension(R.styleable.SkypeAvatarView_avatarBorderSize, 0);
		avatarImage.setBorderWidth(size);
        
        typedArray.recycle();
	}

	public final PathClippedImageView getAvatarImage() {
		return avatarImage;
	}
	
	public final void setClipCircleEnabled(boolean value) {
		avatarImage.setClipCircleEnabled(value);
	}
	
	/**
	 * A null type is ignored, leaving the current shape in place.
	 */
	public void setAlternativeShape(PathType type) {
		if (type != null) {
			avatarImage.setPathType(type);
		}
	}
	
	public void setImageBitmap(Bitmap image) {
		avatarImage.setImageBitmap(image);
	}
	
	public void setImageDrawable(Drawable drawable) {
		avatarImage.setImageDrawable(drawable);
		
	}

}
