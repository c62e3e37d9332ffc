/*
 * Shows a long toast with a custom image-and-message layout. The layout, its views and the Toast
 * are created once in the constructor and reused by every show call, which fills in the image and
 * text before displaying.
 */
package com.garvalix.ipersian.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalix.ipersian.R;

public class ToastNotification {

	private LayoutInflater inflater;
	private ImageView toastImage;
	private TextView toastText;
	private View toastLayout;
	private Toast toast;
	private Context mContext;

	public ToastNotification(Context context) {

		inflater = LayoutInflater.from(context);
		toastLayout = inflater.inflate(R.layout.toast_layout, null);

		toast = new Toast(context);
		toastImage = (ImageView) toastLayout
				.findViewById(R.id.custom_toast_image);
		toastText = (TextView) toastLayout
				.findViewById(R.id.custom_toast_message);
		mContext = context;

	}

	/**
	 * 
	 * @param imageId
	 *            The id of the drawable resources
	 * @param messageId
	 *            The id of the string resources
	 */

	public void show(int imageId, int messageId) {

		toastImage.setImageResource(imageId);
		// getText takes a string resource id, so messageId must be one, and the text keeps any
		// styling from that resource.
		toastText.setText(mContext.getText(messageId));
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastLayout);
		toast.show();

	}

}
