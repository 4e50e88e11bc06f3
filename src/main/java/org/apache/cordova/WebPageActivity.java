/*
 * Shows a URL passed in the launching Intent inside a WebView, with a header holding a title and a
 * back button, and an optional toolbar of back, forward, reload and zoom buttons. Layout and view
 * ids are looked up by name in the application's resourceMap, so onCreate must read them before
 * setContentView and setToolLayout use them. Intent extras also choose the title, initial scale,
 * toolbar visibility, header and toolbar backgrounds, and whether Back steps through WebView
 * history. Links with other schemes, and downloads, are passed to other apps through ACTION_VIEW
 * intents.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.jszx.GlobalApplication;

import org.apache.cordova.api.LOG;

public class WebPageActivity extends Activity implements View.OnClickListener{

	/**
	 * Whether Back walks WebView history first; setToolLayout always overwrites this from the
	 * isBackButtonDetected extra, which defaults to false, so the initial true is replaced
	 * whenever onCreate gets past its id checks.
	 */
	private boolean isBackButtonDetected = true;
	private WebView webView;
	private ProgressBar pb;
	private TextView titleView;
	/**
	 * Resource ids read from the application's resourceMap; any that are not read stay 0.
	 */
	private int layout, webview_id, backbtn_id, title_id, pre_btn_id,
			next_btn_id, refresh_btn_id, zoom_btn_id, narrow_btn_id,
			webpage_pb_id, toollayout_id, headerlayout_id;
	private Button btn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        GlobalApplication phoneApp = (GlobalApplication) getApplicationContext();
		// Without the layout, WebView or back button id the activity finishes at once instead of
		// building its view.
		boolean isFail = phoneApp.resourceMap.get("webpage") == null
				| phoneApp.resourceMap.get("webpage_webview") == null;
		if (!isFail && phoneApp.resourceMap.get("webpage_btn") != null) {
			layout = phoneApp.resourceMap.get("webpage");
			webview_id = phoneApp.resourceMap.get("webpage_webview");
			backbtn_id = phoneApp.resourceMap.get("webpage_btn");
			title_id = phoneApp.resourceMap.get("webpage_title");
			// These ids are optional: if a name is absent, unboxing its null entry throws, the
			// catch ends the block, and that id and every one after it stay 0.
			try {
				pre_btn_id = phoneApp.resourceMap.get("pre_btn");
				next_btn_id = phoneApp.resourceMap.get("next_btn");
				refresh_btn_id = phoneApp.resourceMap.get("refresh_btn");
				zoom_btn_id = phoneApp.resourceMap.get("zoom_btn");
				narrow_btn_id = phoneApp.resourceMap.get("narrow_btn");
				webpage_pb_id = phoneApp.resourceMap.get("webpage_pb");
				toollayout_id =  phoneApp.resourceMap.get("toollayout");
				headerlayout_id = phoneApp.resourceMap.get("headerlayout");
			} catch (Exception e) {
			}
		} else {
			finish();
			return;
		}

		setContentView(layout);
		
		// Must follow setContentView because it finds the toolbar and header views in that layout.
		setToolLayout();
		
		pb = (ProgressBar) findViewById(webpage_pb_id);
		titleView = (TextView) findViewById(title_id);
		titleView.setText(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(webview_id);
		btn=(Button)findViewById(backbtn_id);
		btn.setOnClickListener(new View.OnClickListener(){

			// With history detection on, the header button steps back a page and closes the
			// activity only when no history is left; with it off, it always closes.
			public void onClick(View v) {
				if(isBackButtonDetected){
					if(webView.canGoBack()){
						webView.goBack();
					}else{
						finish();
					}
				}else{
					finish();
				}
			}
			
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// WebChromeClient reports 0 to 100 while Activity.setProgress takes 0 to 10000, so
				// 45 percent becomes 4500.
				WebPageActivity.this.setProgress(newProgress * 100);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			/** 网页开始加载时时 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (pb != null)
					pb.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			/** 网页加载完毕时时 */
			@Override
			public void onPageFinished(WebView view, String url) {
				if (pb != null)
					pb.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}

			/** 网页加载错误时 */
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(WebPageActivity.this, description,Toast.LENGTH_LONG).show();
				
				if (pb != null)
					pb.setVisibility(View.INVISIBLE);
			}

			/**
			 * 当加载网页资源时
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Web and file URLs stay in this WebView; any other scheme, such as tel:, is
				// offered to another app, and if none handles it the error is only logged.
				// Returning true in every case stops the WebView from also loading the URL itself.
				if (url.startsWith("http:") || url.startsWith("https:")
						|| url.startsWith("file:")) {
					webView.loadUrl(url);
				}else{
					try {
			            Intent intent = new Intent(Intent.ACTION_VIEW);
			            intent.setData(Uri.parse(url));
			            startActivity(intent);
			        }
					catch (ActivityNotFoundException anfe) {
			            LOG.e("WebPageActivity", "Error loading url "+url, anfe);
			        }
					catch (Exception e) {
			        	
			        }
				}
				return true;
			}
		});

		webView.requestFocusFromTouch();
		// Initial scale in percent, taken from the scale extra, 100 when it is absent.
		webView.setInitialScale(getIntent().getIntExtra("scale", 100));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setSupportZoom(true);

		// 启用H5 Storage
		settings.setDatabaseEnabled(true);
		String dir = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDatabasePath(dir);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		// If loading the url extra throws, a fixed Sorry page is shown instead.
		try {
			String url = getIntent().getStringExtra("url");
			webView.loadUrl(url);
		} catch (Exception e) {
			String body = "<html><body>Sorry!</body></html>";
			webView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
		}

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				// Downloads are not saved here; the URL goes to whichever app can view it, and is
				// only logged if none can.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					LOG.e("WebPageActivity", "No viewer for "+url, anfe);
				}

			}
		});
    }
    
    private void setToolLayout(){
    	// The toolbar is shown unless the isToolVisable extra is false; every toolbar button sends
    	// its clicks to onClick, which tells them apart by view tag.
    	boolean isToolVisable = getIntent().getBooleanExtra("isToolVisable", true);
    	if(isToolVisable){
	    	ImageView btn = (ImageView)findViewById(pre_btn_id);
			btn.setOnClickListener(this);
			btn = (ImageView)findViewById(next_btn_id);
			btn.setOnClickListener(this);
			btn = (ImageView)findViewById(refresh_btn_id);
			btn.setOnClickListener(this);
			btn = (ImageView)findViewById(zoom_btn_id);
			btn.setOnClickListener(this);
			btn = (ImageView)findViewById(narrow_btn_id);
			btn.setOnClickListener(this);
    	}else{
    		try{
	    		LinearLayout toollayout = (LinearLayout)findViewById(toollayout_id);
	    		toollayout.setVisibility(View.GONE);
    		}catch(Exception e){}
    	}
    	ApplicationInfo appInfo = getApplicationInfo();
    	String headerbg = getIntent().getStringExtra("headerbg");
    	String toolbg = getIntent().getStringExtra("toolbg");
        // Background names become fully qualified identifiers, so a headerbg of blue resolves the
        // drawable named blue in this app's package; a missing or empty extra keeps the layout's
        // own background.
        String name = appInfo.packageName+":"+"drawable/";
		if(headerbg!= null && !"".equals(headerbg)){
			int headerbgId = this.getResources().getIdentifier(name+headerbg, null, null);
    		FrameLayout flayout = (FrameLayout)findViewById(headerlayout_id);
    		flayout.setBackgroundResource(headerbgId);
    	}
    	if(toolbg != null && !"".equals(toolbg)){
    		int toolbgId = this.getResources().getIdentifier(name+toolbg, null, null);
    		LinearLayout llayout = (LinearLayout)findViewById(toollayout_id);
    		llayout.setBackgroundResource(toolbgId);
    	}
    	
    	isBackButtonDetected = getIntent().getBooleanExtra("isBackButtonDetected", false);
    }

	/**
	 * The view tag is parsed as an integer: 1 back, 2 forward, 3 reload, 4 zoom in, 5 zoom out;
	 * any other number does nothing.
	 */
	public void onClick(View v) {
		int tag = Integer.parseInt(v.getTag().toString());
		switch (tag) {
		case 1:
			webView.goBack();
			break;
		case 2:
			webView.goForward();
			break;
		case 3:
			webView.reload();
			break;
		case 4:
			webView.zoomIn();
			break;
		case 5:
			webView.zoomOut();
			break;
		default:
			break;
		}
	}
	
	//点击返回键时，执行后退动作
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// With history detection on, Back behaves like the header button and is always consumed;
		// other keys, and Back with detection off, get the default handling.
		boolean result = false;
		if(isBackButtonDetected){
			if(keyCode == KeyEvent.KEYCODE_BACK){
				if(webView.canGoBack()){
					webView.goBack();
					result=true; 
				}else{
					finish();
					result=true;
				}
			}else{
				result = super.onKeyDown(keyCode, event);
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
