/*
 * Shows localized help pages from the bundled assets in a WebView and recolors them to the current
 * theme. onCreateView sets up the WebView with a client whose onPageFinished calls the page's
 * insertCSStoDoc script with theme colors. loadHelp maps a page name to a file through
 * pageFileName, and onActivityCreated loads the default page on first creation.
 */
package com.obdavan.android.password.ui.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.ui.dialog.ToolbarFragment;
import com.obdavan.android.util.DisplayUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/** 
 * Detail view for help
 */

public class HelpDetailFragment extends ToolbarFragment {
	private WebView webView;
	
	/**
	 * Builds the asset file name from the page and the locale; null or empty becomes "help", so
	 * Chinese in Taiwan gives "help-zh-TW.html", other Chinese "help-zh-CN.html", Japanese
	 * "help-ja.html" and any other language "help.html".
	 */
	private String pageFileName(String page) {
		if (page == null || page.length() == 0)
			page = "help";
		Locale loc = getResources().getConfiguration().locale;
		if (loc.getLanguage().equals("zh")) {
			if (loc.getCountry().equals("TW"))
				page += "-zh-TW.html";
			else 
				page += "-zh-CN.html";
		} else
			if (loc.getLanguage().equals("ja"))
				page += "-ja.html";
			else
				page += ".html";
		return page;
	}

	@Override
    public View onCreateView(LayoutInflater inflater,
    		ViewGroup container,
    		Bundle savedInstanceState) {
		final View result = inflater.inflate(R.layout.fragment_help, container, false);
	    webView = result.findViewById(R.id.help);
       	webView.setBackgroundColor(Color.TRANSPARENT); // make webview transparent
		// software layer type (1), looked up by reflection
		try {
			Method m = View.class.getMethod("setLayerType", int.class, Paint.class);
		    m.invoke(webView, View.LAYER_TYPE_SOFTWARE, new Paint());
		} catch (Exception e) {
			e.printStackTrace();
		}
	    // JavaScript must be on for the insertCSStoDoc call made after each page load.
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.setWebChromeClient(new WebChromeClient());
	    webView.setWebViewClient(new WebViewClient() {
	    	@Override
	    	public void onPageFinished (WebView view, String url) {
	    		String bgColor = Integer.toHexString(
	    				ContextCompat.getColor(getContext(), 
	    						DisplayUtils.getThemeAttributeResourceId(getActivity(), R.attr.colorPrimary)));
	    		// Drops the alpha byte of opaque colors so the CSS gets six digits, e.g.
	    		// "ff3f51b5" becomes "3f51b5"; six-digit strings are left alone because a leading
	    		// ff there is not alpha.
	    		if (bgColor.startsWith("ff") && bgColor.length() > 6)
	    			bgColor = bgColor.substring(2);
	    		String linkColor = Integer.toHexString(
	    				ContextCompat.getColor(getContext(), 
	    						DisplayUtils.getThemeAttributeResourceId(getActivity(), R.attr.colorAccent)));
	    		if (linkColor.startsWith("ff") && linkColor.length() > 6)
	    			linkColor = linkColor.substring(2);
	    		webView.loadUrl("javascript:insertCSStoDoc('" + "303030" + "', '" + bgColor + "', '" + linkColor + "')");
	    	}
	    });
		return result;
	}

    /**
     * Load a help page
     * @param page
     */
	public void loadHelp(String page) {
 		webView.loadUrl("file:///android_asset/help/" + pageFileName(page));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With saved state, no page is loaded here.
		if (savedInstanceState == null)
			loadHelp(null);
	}
}
