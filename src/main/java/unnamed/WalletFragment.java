/*
 * Shows the page at the fragment's "url" argument in a new WebView. A plain WebViewClient keeps
 * links that the page follows inside this view instead of handing them to a browser.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/** The call case's wallet: the web page of the argument url. */
public class WalletFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView web = new WebView(getContext());
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getArguments().getString("url"));
		return web;
	}
}
