/*
 * Shares a ShareRequest to the Sina Weibo client through the Weibo SDK. shareViaWeibo checks that
 * the Weibo package is installed, registers a new IWBAPI on the ShareManager singleton and hands
 * an optional decoded bitmap to postShare. postShare runs ShareImageTask on a new thread, which
 * loads a bitmap by request.icon when none was decoded; sendMessage then builds a
 * WeiboMultiMessage with buildMessage and passes it to the SDK. When the Weibo client returns,
 * ShareResultHandler.onResult feeds the result intent to that stored API, and WeakShareCallback
 * maps completion, error and cancellation onto the request's ShareCallback.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import app.cache.image.ImageFetcher;
import app.share.ShareManager.ShareRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("all")
public class WeiboShareHelper {
	/**
	 * When the Weibo package is absent, this reports a not-installed message through
	 * request.callback and stops. Otherwise every call replaces ShareManager's weiboApi with a
	 * freshly registered instance, so the result handler always works with the API from the latest
	 * share.
	 */
	public static void shareViaWeibo(Activity activity,ShareRequest request) {
		boolean isSewbo=isWeiboInstalled(activity);
		ShareCallback callback = request.callback;
		if (!isSewbo) {
			callback.onShareResult(request.mode, request.contentType, "您还没有安装微博客户端");
		} else {
			AuthInfo mAuthInfo = new AuthInfo(activity,"YOUR_WEIBO_APP_KEY", "http://www.share.example/", "email,direct_messages_read,direct_messages_write,"
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog,invitation_write");
			// The API is stored on the singleton because ShareResultHandler.onResult reads it from
			// there to process the returning intent.
			ShareManager.getInstance().weiboApi = WBAPIFactory.createWBAPI(activity);
			ShareManager.getInstance().weiboApi.registerApp(activity,mAuthInfo);
			ShareManager.getInstance().weiboApi.setLoggerEnable(true);
			// request.appKey is read as a file path. decodeFile returns null when it cannot
			// decode, and the task then falls back to loading by request.icon.
			Bitmap bitmap = BitmapFactory.decodeFile(request.appKey);
			String shareThumbKey = request.icon;
			postShare(bitmap, ShareManager.getInstance().weiboApi, request, shareThumbKey);
		}
	}
	/**
	 * Returns at once. Bitmap loading, message building and the SDK call all happen on a new
	 * thread, so any callback fired by sendMessage or buildMessage runs on that thread, not the
	 * caller's.
	 */
	public static void postShare(final Bitmap bitmap, final IWBAPI api,
			final ShareManager.ShareRequest request, final String shareThumbKey) {

		new Thread(new ShareImageTask(bitmap,api,request,shareThumbKey)).start();

	}
	/**
	 * Scans the whole installed-package list for the exact name com.sina.weibo. It returns false
	 * when the list is null or has no match.
	 */
	public static boolean isWeiboInstalled(Context context) {
		boolean isInstall = false;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if ("com.sina.weibo".equals(pn)) {
					isInstall = true;
					break;
				}
			}
		}
		return isInstall;
	}
	/**
	 * A null API makes this return without any callback. Otherwise the built message goes to
	 * shareMessage with true as its second argument, and the failure message is sent only when
	 * building yields null.
	 */
	public static void sendMessage(IWBAPI weiboApi, ShareRequest request,Bitmap bitmap) {
		ShareCallback callback = request.callback;
		if (weiboApi == null) {
			 return;
		}
		WeiboMultiMessage weiboMessage = buildMessage(request,bitmap);
		if (weiboMessage != null) {
			 weiboApi.shareMessage(weiboMessage, true);
		}else {
			if (callback != null) {
				callback.onShareResult(request.mode, request.contentType, "分享失败，请稍后再试哦~");
			}
		 }
	}
	public static WeiboMultiMessage buildMessage(ShareRequest request,Bitmap bitmap) {
		// Sets the request state to 102 before building. Failures found below are reported through
		// the callback, but the message object is still returned.
		request.setState(102);
		int contentType = request.contentType;
		WeiboMultiMessage message = new WeiboMultiMessage();
		ShareCallback callback = request.callback;
		TextObject textObject = null;
		ImageObject imageObject =null;
		WebpageObject mediaObject =null;
		// request.contentType picks the content kind: 101 is text, 102 is an image and 100 is a web
		// page. Any other value yields an empty message, which is still returned and shared.
		switch (contentType) {
		case 101: // text
			String text = request.description;
			if (!TextUtils.isEmpty(text)) {
				textObject = new TextObject();
				textObject.text = text;
				message.textObject =textObject;
			}else {
				if (callback != null) {
					callback.onShareResult(request.mode, request.contentType, "分享失败，请稍后再试哦~");
				}
			}
			break;
		case 102: // image
			 // The bitmap becomes the media object, and the text comes from weiboTitle or title
			 // plus webUrl. No separator is added: title "A" and webUrl "b" give "Ab", and a null
			 // title gives "nullb".
			 if (bitmap != null) {
				  imageObject = new ImageObject();
				  imageObject.setImageData(bitmap);
				  message.mediaObject =imageObject;

				  mediaObject = new WebpageObject();
			      mediaObject.defaultText = request.title+request.webUrl;

				 textObject = new TextObject();
				 // With no weiboTitle, the text falls back to title followed by webUrl.
				 if (TextUtils.isEmpty(request.weiboTitle)) {
					 textObject.text = request.title+request.webUrl;
				 }else {
					 textObject.text = request.weiboTitle;
				  }
			     message.textObject =textObject;

			} else {
				if (callback != null) {
					callback.onShareResult(request.mode, request.contentType, "分享失败，请稍后再试哦~");
				}
			 }
			break;
		case 100: // web page
			String actionUrl = request.webUrl;
			 mediaObject = new WebpageObject();
			 // A random UUID gives each page object a fresh identify value per share.
			 mediaObject.identify = UUID.randomUUID().toString();
			 mediaObject.title = request.title;
			 mediaObject.description = request.description;
			 // A present bitmap becomes thumbData as JPEG bytes at quality 85. If compression
			 // throws, the exception is printed and thumbData stays unset; the stream is closed
			 // either way.
			 if (bitmap != null) {
				 ByteArrayOutputStream os = null;
				try {
					os = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
				  mediaObject.thumbData = os.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (os != null) {
							os.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			 // The web page is only attached when request.webUrl is non-empty.
			 if (!TextUtils.isEmpty(actionUrl)) {
				 mediaObject.actionUrl =actionUrl;
				 message.mediaObject =mediaObject;
			 }else {
				 if (callback != null) {
					   callback.onShareResult(request.mode, request.contentType, "分享失败，请稍后再试哦~");
				 }
			}
			break;
		default:
			break;
		}
 
		return message;
	}

	/**
	 * Carries one share's inputs to the background thread. imageUrl only decides whether to fetch,
	 * and the fetch itself uses request.icon; shareViaWeibo passes that same value as imageUrl.
	 */
	public static class ShareImageTask implements Runnable{
		public Bitmap bitmap;
		public IWBAPI api;
		public ShareRequest request;
		public String imageUrl;
		public ShareImageTask(Bitmap bitmap, IWBAPI api,  ShareRequest request,String imageUrl){
			this.bitmap=bitmap;
			this.api=api;
			this.request=request;
			this.imageUrl=imageUrl;
		}

		@Override
		public void run() {
			// A decoded bitmap is used first. With none and a non-empty imageUrl, the icon is
			// loaded on this thread; otherwise sharing goes on with a null bitmap. A null bitmap
			// makes the image case report failure and leaves the web page without a thumbnail.
			if (bitmap != null) {
				share(api,request, bitmap);
			} else {
				if (!TextUtils.isEmpty(imageUrl)) {
					Bitmap loaded = ImageFetcher.loadBitmap(request.icon);
					share(api,request, loaded);
				} else {
					share(api,request, null);
				}
			}
		}
	}
	public static void share(IWBAPI weiboApi,ShareRequest request, Bitmap bitmap) {
		 sendMessage(weiboApi,request, bitmap);
	}
	public static ShareResultHandler createResultHandler() {
		return new ShareResultHandler();
	}
	public static class ShareResultHandler {
		public void onResult(ShareRequest request,Intent intent) {
			int mode= request.mode;
			int contentType= request.contentType;
			ShareCallback callback= request.callback;
			// With no API registered by shareViaWeibo, the result intent is dropped and no
			// callback fires.
			if (ShareManager.getInstance().weiboApi == null) {
				return;
			}
			ShareManager.getInstance().weiboApi.doResultIntent(intent, new WeakShareCallback(this, request));

		}

		/**
		 * Holds the handler only weakly. Each method forwards only while the handler is still
		 * reachable and the request is non-null, so once the handler is collected, results are
		 * silently ignored.
		 */
		public static class WeakShareCallback implements WbShareCallback {
			public WeakReference<ShareResultHandler> handlerRef;
			public ShareRequest request;
			public WeakShareCallback(ShareResultHandler handler, ShareRequest request) {
				handlerRef = new WeakReference<ShareResultHandler>(handler);
				this.request = request;
			}



			@Override
			public void onComplete() {
				// Success goes to onIntentResult, which carries no message.
				if (handlerRef.get() != null && null != request) {
					ShareCallback callback= request.callback;

					if (callback != null) {
						callback.onIntentResult(request.mode, request.contentType);
					}
				}

			}

			@Override
			public void onError(UiError error) {
					// An SDK error goes to onShareResult with the error's own message text.
					if (handlerRef.get() != null && null != request) {
						ShareCallback callback = request.callback;
						if (callback != null) {
							callback.onShareResult(request.mode, request.contentType, error.errorMessage);
						}
					}

			}

			@Override
			public void onCancel() {

				// Cancellation goes to onShareError with a fixed cancel message, while SDK errors
				// use onShareResult.
				if (handlerRef.get() != null && null != request) {
					ShareCallback callback = request.callback;
					if (callback != null) {
						callback.onShareError(request.mode, request.contentType, "您已取消分享");
					}
				}

			}
		}
	}

}
