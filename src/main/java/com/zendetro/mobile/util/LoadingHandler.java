/*
 * Shows and hides a full-screen loading dialog, driven by message codes, on the thread whose
 * looper this handler uses. Code 100 builds a fresh dialog with an animated image and optional
 * text taken from msg.obj, code 200 dismisses it, and other codes are ignored.
 */
package com.zendetro.mobile.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class LoadingHandler extends Handler {
	Dialog dialog;
	Activity ctx;

	public LoadingHandler(Activity ctx) {
		this.ctx = ctx;
	}

	@Override
	public void handleMessage(Message msg) {
		int styleId = 0;
		int layoutId = 0;
		int viewId = 0;
		int loadingId = 0;
		int loadingMsgId = 0;
		switch (msg.what) {
		case 100:
			styleId = ctx.getResources().getIdentifier("dialog", "style",
					ctx.getPackageName());
			layoutId = ctx.getResources().getIdentifier("loading", "layout",
					ctx.getPackageName());
			viewId = ctx.getResources().getIdentifier("gif", "id",
					ctx.getPackageName());
			loadingId = ctx.getResources().getIdentifier("load", "drawable",
					ctx.getPackageName());
			loadingMsgId = ctx.getResources().getIdentifier("loadingMsg", "id",
					ctx.getPackageName());
			// A show while a dialog is already visible replaces it, so only one loading dialog
			// exists at a time.
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = new Dialog(ctx, styleId);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(layoutId);
			GifView2 gifView = (GifView2) dialog.findViewById(viewId);
			gifView.setGifImage(loadingId, false);
			TextView loadingMsg = (TextView) dialog.findViewById(loadingMsgId);
			// msg.obj must be a String; without it, the text view keeps the visibility set in the
			// layout.
			if (msg.obj != null) {
				String text = (String) msg.obj;
				loadingMsg.setText(text);
				loadingMsg.setVisibility(View.VISIBLE);
			}
			dialog.show();
			break;
		case 200:
			if (dialog != null) {
				dialog.dismiss();
				// Cleared so that a repeated hide does nothing.
				dialog = null;
			}
			break;
		}
	}
}
