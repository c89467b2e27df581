/*
 * Routes a URI string to the first listener in a fixed, ordered chain whose accepts test matches
 * it. Most listeners match by scheme, and two match by host or authority. dispatchUri picks the
 * listener, and that listener's open method pulls query parameters or path parts out of the URI
 * and calls invokeExtend. invokeExtend uses reflection to call the same-named method on each
 * registered extension in turn. The extensions live in one static list shared by every UriAction,
 * so they must be registered through addExtendInterface before a URI arrives, or invokeExtend
 * reports false. Some listeners fall back to starting an Android activity when no extension
 * handles the URI.
 */
package com.talbeza.android.sh_bleach;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talbeza.android.sh_bleach.common.SLIM_CONFIG;
import com.talbeza.android.sh_bleach.preference.AccountAuthUriChecker;
import com.talbeza.android.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class UriAction {
	/**
	 * Used only by the fallback paths that call startActivity when no extension handles a web
	 * view, video-site, browser, mail or dial URI.
	 */
	final Context                                       context;

	/**
	 * Static, so every UriAction instance consults the same extensions; index 0 is asked first,
	 * and addExtendInterface puts new ones there.
	 */
	private static final ArrayList<UriActionExtendInterface> extendInterfaces = new ArrayList<UriActionExtendInterface>();
	/**
	 * Order matters: dispatchUri stops at the first listener whose accepts returns true, so an
	 * earlier listener wins any URI that two of them could both accept.
	 */
	private final ArrayList<UriActionListener>          listeners;
	private final UriActionListener storeListener;
	private final UriActionListener webViewListener;
	private final UriActionListener viewerListener;
	private final UriActionListener netAdListener;
	private final UriActionListener contentsListener;
	private final UriActionListener youtubeListener;
	private final UriActionListener itunesListener;
	private final UriActionListener gameListener;
	private final UriActionListener wallpaperListener;
	private final UriActionListener pvListListener;
	private final UriActionListener videoListener;
	private final UriActionListener browserListener;
	private final UriActionListener mailerListener;
	private final UriActionListener dialListener;
	private final UriActionListener redirectListener;
	private final UriActionListener newsListener;
	private final UriActionListener accountAuthListener;
	private final UriActionListener bookShelfListener;
	private final UriActionListener lastBookListener;

	/**
	 * Builds one anonymous listener per URI kind and then fixes their order; each accepts and open
	 * call parses the string again, so no parsed state is shared between them.
	 */
	public UriAction(Context context) {
		this.context = context;

		storeListener = new UriActionListener() {
			@Override
			public boolean accepts(String uri) {
				Uri parsedUri = Uri.parse(uri);
				return parsedUri.getScheme() != null && (parsedUri.getScheme().equalsIgnoreCase("com-access-store"));
			}

			@Override
			public boolean open(String uri) {
				Uri parsedUri = Uri.parse(uri);
				String id = parsedUri.getQueryParameter("id");//コンテンツID
				String search = parsedUri.getQueryParameter("search");//検索文字
				String tag = parsedUri.getQueryParameter("tag");
				String tagGroup = parsedUri.getQueryParameter("taggroup");
				String wording = parsedUri.getQueryParameter("wording");
				String sequelId = parsedUri.getQueryParameter("sequel_id");

				return (id != null && invokeExtend("openStoreContent", uri, id))
						|| (tagGroup != null && tag != null && invokeExtend("openStoreTag", uri, tagGroup, tag, wording))
						|| (invokeExtend("openStoreSearch", uri, search, wording));

			}
		};

		webViewListener = new UriActionListener() {
			@Override
			public boolean accepts(String uri) {
				Uri parsedUri = Uri.parse(uri);
				return parsedUri.getScheme() != null && (parsedUri.getScheme().equalsIgnoreCase("com-access-webview"));
			}

			@Override
			public boolean open(String uri) {
				Uri parsedUri = Uri.parse(uri);
				String url = parsedUri.getQueryParameter("url");
				// Without a url parameter nothing is tried and false is returned.
				boolean handled = false;
				if (url != null) {
					// Extensions receive the inner url, not the com-access-webview URI; if none
					// takes it, the url is opened with ACTION_VIEW.
					if (invokeExtend("openWebView", url)) {
						handled = true;
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						// Reported as handled even when no activity could be started and the
						// exception was only logged.
						handled = true;
					}
				}
				return handled;
			}
		};

		viewerListener = new UriActionListener() {
			@Override
			public boolean accepts(String uri) {
				Uri parsedUri = Uri.parse(uri);
				return parsedUri.getScheme() != null && (parsedUri.getScheme().equalsIgnoreCase("com-access-view"));
			}

			@Override
			public boolean open(String uri) {
				Uri parsedUri = Uri.parse(uri);
				String cid = null;
				if (parsedUri.getPath() != null) {
					// The content id is the text after the last slash of the path: for path
					// /a/123, lastIndexOf gives 2, so cid is "123"; a path with no slash gives -1
					// + 1 = 0 and so the whole path.
					int i = parsedUri.getPath().lastIndexOf("/") + 1;
					cid = parsedUri.getPath().substring(i);
				}
				String page = parsedUri.getQueryParameter("page");
				return invokeExtend("openViewer", uri, cid, page);
			}
		};

		netAdListener = new UriActionListener() {
			@Override
			public boolean accepts(String uri) {
				Uri parsedUri = Uri.parse(uri);
				return parsedUri.getScheme() != null && (parsedUri.getScheme().equalsIgnoreCase("com-access-nedad"));
			}

			@Override
			public boolean open(String uri) {
				String spot = Uri.parse(uri).getQueryParameter("spot");
				return invokeExtend("openNetAd", uri, spot);
			}
		};

		contentsListener = new UriActionListener() {
			@Override
			public boolean accepts(String uri) {
				Uri parsedUri = Uri.parse(uri);
				return parsedUri.getScheme() != null && (parsedUri.getScheme().equalsIgnoreCase("com-access-contents"));
			}

			@Override
			public boolean open(String uri) {
				return invokeExtend("openContentsList", uri);
			}
		};

		youtubeListener = new UriActionListener() {
			@Override
			public boolean accepts(String uri) {
				Uri parsedUri = Uri.parse(uri);
				return parsedUri.getAuthority() != null && (parsedUri.getAuthority().equals("www.youtube.com"));
			}

			@Override
			public boolean open(String uri) {
				if (!invokeExtend("openYoutube", uri)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Always true, whether an extension or an activity took the URI or starting the
				// activity failed.
				return true;
			}
		};

		itunesListener = new UriActionListener() {
			@Override
			public boolean accepts(String uri) {
				Uri parsedUri = Uri.parse(uri);
				// Like the YouTube check, this ignores the scheme, so any URI with this host stops
				// here before the later scheme-based listeners are tried.
				return parsedUri.getHost() != null && (parsedUri.getHost().equals("itunes.apple.com"));
			}

			@Override
			public boolean open(String uri) {
				// Reports success without doing anything else, so dispatchUri returns true for
				// such URIs and no later listener or extension sees them.
				return true;
			}
		};

		gameListener = new UriActionListener() {
			@Override
			public boolean accepts(String uri) {
				Uri parsedUri = Uri.parse(uri);
				return parsedUri.getScheme() != null && (parsedUri.getScheme().equalsIgnoreCase("com-access-game"));
			}

			@Override
			public boolean open(String uri) {
				String id = Uri.parse(uri).getAuthority();
				return invokeExtend("openGame", uri, id);
			}
		};

		wallpaperListener = new UriActionListener() {
			@Override
			public boolean accepts(String uri) {
				Uri parsedUri = Uri.parse(uri);
				return parsedUri.getScheme() != null && (parsedUri.getScheme().equalsIgnoreCase("com-access-wallpapers"));
			}

			@Override
			public boolean open(String uri) {
				return invokeExtend("openWallpaper", uri);
			}
		};
		pvListListener = new UriActionListener() {
			@Override
			public boolean accepts(String uri) {
				Uri parsedUri = Uri.parse(uri);
				return parsedUri.getScheme() != null && (parsedUri.getScheme().equalsIgnoreCase("com-access-pv"));
			}

			@Override
			public boolean open(String uri) {
				return invokeExtend("openPvList", uri);
			}
		};
		videoListener = new UriActionListener() {
			@Override
			public boolean accepts(String uri) {
				Uri uriObj = Uri.parse(uri);
				// Unlike the other scheme tests this uses equals, so only the lowercase scheme
				// com-access-video is accepted.
				return uriObj.getScheme() != null && uriObj.getScheme().equals("com-access-video");
			}

			@Override
			public boolean open(String uri) {
				return invokeExtend("openVideo", uri);
			}
		};
		browserListener = new UriActionListener() {
			@Override
			public boolean accepts(String uri) {
				Uri parsedUri = Uri.parse(uri);
				return parsedUri.getScheme() != null && (parsedUri.getScheme().equalsIgnoreCase("com-access-browser"));
			}

			@Override
			public boolean open(String uri) {
				Uri parsedUri = Uri.parse(uri);
				// A url parameter is required; without it open returns false.
				String url = parsedUri.getQueryParameter("url");
				if (url != null) {
					// Extensions get the whole com-access-browser URI, while the fallback opens
					// only the inner url.
					if (invokeExtend("openBrowser", uri)) {
						return true;
					}

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				return false;
			}
		};
		mailerListener = new UriActionListener() {
			@Override
			public boolean accepts(String uri) {
				Uri parsedUri = Uri.parse(uri);
				return parsedUri.getScheme() != null && (parsedUri.getScheme().equalsIgnoreCase("mailto"));
			}

			@Override
			public boolean open(String uri) {
				Uri parsedUri = Uri.parse(uri);
				if (!invokeExtend("openMailer", uri)) {
					// ACTION_SENDTO is given the mailto URI itself; a missing mail app is only
					// logged.
					Intent intent = new Intent(Intent.ACTION_SENDTO, parsedUri);
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		};
		dialListener = new UriActionListener() {
			@Override
			public boolean accepts(String uri) {
				Uri parsedUri = Uri.parse(uri);
				return parsedUri.getScheme() != null && (parsedUri.getScheme().equalsIgnoreCase("tel"));
			}

			@Override
			public boolean open(String uri) {
				Uri parsedUri = Uri.parse(uri);
				if (!invokeExtend("openDial", uri)) {
					// ACTION_DIAL opens the dialer with the number filled in rather than placing
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, parsedUri);
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		};
		redirectListener = new UriActionListener() {
		    @Override
			public boolean accepts(String uri) {
				// Accepts URIs whose scheme equals any entry of SLIM_CONFIG.appIds, ignoring case.
				for (String appId : SLIM_CONFIG.appIds) {
					if (isScheme(uri, appId)) {
						return true;
					}
				}
				return false;
			}
		    @Override
			public boolean open(String uri) {
		    	Uri parsedUri = Uri.parse(uri);
				// The uri parameter holds another URI, which goes back through dispatchUri and the
				// whole chain; a nested redirect recurses again, and the inner dispatch result is
				// returned.
				if (parsedUri.getQueryParameter("uri") == null) {
					return false;
				} else {
					return dispatchUri(parsedUri.getQueryParameter("uri"));
				}
			}
		};
		this.accountAuthListener = new UriActionListener() {
			private final AccountAuthUriChecker accountAuthUriChecker = new AccountAuthUriChecker();
			@Override
			public boolean accepts(String uri) {
				Uri parsedUri = Uri.parse(uri);
				String scheme = parsedUri.getScheme();
				if (scheme == null) {
					return false;
				}
				// Only the scheme is passed to the checker, so the rest of the URI plays no part
				// in accepting it.
				return AccountAuthUriChecker.isSignInUri(scheme);
			}
			@Override
			public boolean open(String uri) {
				return invokeExtend("openAccountAuthScreen", uri);
			}
		};

		this.newsListener = new UriActionListener() {
			@Override
			public boolean accepts(String uri) {
				Uri parsedUri = Uri.parse(uri);
				return parsedUri.getScheme() != null && (parsedUri.getScheme().equalsIgnoreCase("com-access-news"));
			}

			@Override
			public boolean open(String uri) {
				return invokeExtend("openNews", uri);
			}
		};
		this.bookShelfListener = new UriActionListener() {
			@Override
			public boolean accepts(String uri) {
				Uri parsedUri = Uri.parse(uri);
				return parsedUri.getScheme() != null && (parsedUri.getScheme().equalsIgnoreCase("com-access-bookshelf"));
			}

			@Override
			public boolean open(String uri) {
				return invokeExtend("openBookShelf", uri);
			}
		};
		this.lastBookListener = new UriActionListener() {
			@Override
			public boolean accepts(String uri) {
				Uri parsedUri = Uri.parse(uri);
				return parsedUri.getScheme() != null && (parsedUri.getScheme().equalsIgnoreCase("com-access-lastbook"));
			}

			@Override
			public boolean open(String uri) {
				return invokeExtend("openLastBook", uri);
			}
		};
		
		// The four scheme listeners added first are checked before the itunes host and YouTube
		// authority listeners, which in turn come before every later scheme listener.
		listeners = new ArrayList<UriActionListener>();
		listeners.add(netAdListener);
		listeners.add(storeListener);
		listeners.add(viewerListener);
		listeners.add(webViewListener);
		listeners.add(itunesListener);
		listeners.add(youtubeListener);
		listeners.add(contentsListener);
		listeners.add(gameListener);
		listeners.add(wallpaperListener);
		listeners.add(pvListListener);
		listeners.add(videoListener);
		listeners.add(browserListener);
		listeners.add(mailerListener);
		listeners.add(dialListener);
		listeners.add(redirectListener);
		listeners.add(newsListener);
		listeners.add(accountAuthListener);
		listeners.add(bookShelfListener);
		listeners.add(lastBookListener);
	}

	public static void addExtendInterface(UriActionExtendInterface i) {
		// Inserting at index 0 means the most recently added extension is asked first by
		// invokeExtend.
		extendInterfaces.add(0, i);
	}

	public static void removeExtendInterface(UriActionExtendInterface i) {
		// Removes by equals; an extension that was never added leaves the list unchanged.
		extendInterfaces.remove(i);
	}

	// 登録済みの拡張インタフェースの同名メソッドを順に呼び出し、いずれかがtrueを返せばtrue
	private static boolean invokeExtend(String funcName, String... args) {
		Class<UriActionExtendInterface> cls = UriActionExtendInterface.class;
		// With no extensions registered, the reflection lookup is skipped and the URI is reported
		// unhandled.
		if (extendInterfaces.isEmpty()) {
			return false;
		}

		Method m = null;
		// Methods are matched by name only, so renaming an interface method or passing a mistyped
		// name makes the call quietly return false.
		for (Method method : cls.getMethods()) {
			if (method.getName().equals(funcName)) {
				m = method;
				break;
			}
		}

		if (m == null) {
			return false;
		}

		for (UriActionExtendInterface i : extendInterfaces) {
			try {
				// The String array is cast to Object[] so each string becomes one argument; the
				// count must match the method's parameters, or IllegalArgumentException is thrown.
				if ((Boolean) m.invoke(i, (Object[]) args)) {
					return true;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return false;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * Each listener's accepts sees the raw string, but open receives the result of
	 * StringUtils.normalize.
	 */
	public final boolean dispatchUri(String uri) {
		for (UriActionListener listener : listeners) {
			if (listener.accepts(uri)) {
				String normalizedUri = StringUtils.normalize(uri);
				// 受け入れたリスナーがあれば、処理結果に関わらずtrueを返す
				listener.open(normalizedUri);
				return true;
			}
		}
		return false;
	}

	/**
	 * The scheme comparison ignores case; a URI without a scheme never matches.
	 */
	private static boolean isScheme(String url, String scheme) {
		if (Uri.parse(url).getScheme() == null) {
			return false;
		}
		return (Uri.parse(url).getScheme().equalsIgnoreCase(scheme));
	}

	/**
	 * Extension callbacks, each returning true once it has handled the URI; invokeExtend finds
	 * them by method name, so names must match the strings the listeners pass.
	 */
	public interface UriActionExtendInterface {
	    public boolean openStoreTag(String uri, String tagGroup, String tag, String wording);

	    public boolean openStoreSequelContent(String uri, String id, String sequelId);

	    public boolean openStoreContent(String uri, String id);

	    public boolean openStoreSearch(String uri, String search, String wording);

	    public boolean openWebView(String uri);

	    public boolean openViewer(String uri, String cid, String page);

	    public boolean openNetAd(String uri, String spot);

	    public boolean openYoutube(String uri);

	    public boolean openContentsList(String uri);

	    public boolean openGame(String uri, String auth);

	    public boolean openWallpaper(String uri);
	    
	    public boolean openPvList(String uri);

	    public boolean openVideo(String uri);

	    public boolean openBrowser(String uri);

	    public boolean openMailer(String uri);

	    public boolean openDial(String uri);

	    public boolean openItunes(String uri);

	    public boolean openNews(String uri);

	    /**
	     * アカウント認証画面を開く。
	     */
	    public boolean openAccountAuthScreen(String url);

	    public boolean openBookShelf(String uri);

	    public boolean openLastBook(String uri);
	}

	/**
	 * accepts claims a URI for this listener, and dispatchUri then calls open once; open's boolean
	 * is not read by dispatchUri.
	 */
	interface UriActionListener {
	    boolean accepts(String uri);

	    boolean open(String uri);
	}

}
