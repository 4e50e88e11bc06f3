/*
 * Barcode viewfinder view that sets its mask, result, frame, laser and result-point colours once,
 * when constructed. It takes the colour resource ids from the application's resourceMap by name if
 * that map exists, and from the app's R.color constants otherwise.
 */
package org.apache.cordova;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.zendetro.jszx.GlobalApplication;
import com.zendetro.jszx.barcode.view.ViewfinderView;
import com.zendetro.zhjs.R;

public class ZebraScanViewer extends ViewfinderView {
	private GlobalApplication phoneApp;

	public ZebraScanViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		phoneApp = (GlobalApplication) context.getApplicationContext();

		if (phoneApp.resourceMap != null) {
			Resources resources = getResources();
			// The colour fields are inherited from ViewfinderView and are fixed here, before the
			// view is drawn.
			maskColor = resources.getColor(phoneApp.resourceMap.get("viewfinder_mask"));
			resultColor = resources.getColor(phoneApp.resourceMap.get("result_view"));
			frameColor = resources.getColor(phoneApp.resourceMap.get("viewfinder_frame"));
			laserColor = resources.getColor(phoneApp.resourceMap.get("viewfinder_laser"));
			resultPointColor = resources.getColor(phoneApp.resourceMap.get("possible_result_points"));
		} else {
			Resources resources = getResources();
			maskColor = resources.getColor(R.color.viewfinder_mask);
			resultColor = resources.getColor(R.color.result_view);
			frameColor = resources.getColor(R.color.viewfinder_frame);
			laserColor = resources.getColor(R.color.viewfinder_laser);
			resultPointColor = resources.getColor(R.color.possible_result_points);
		}
	}
}
