/*
 * Shares a web page link to Weibo through the Sina Weibo SDK. The constructor creates and
 * registers the share API, then hands the activity's launching intent to the SDK with this object
 * as the callback, so a returned share result reaches onResponse, which only logs it. share loads
 * the thumbnail image asynchronously with Universal Image Loader and calls shareUrl only when
 * loading completes; failed or cancelled loads are just logged and nothing is sent. shareUrl wraps
 * the title, link and summary in a WebpageObject whose thumbnail bytes come from getBitmapBytes,
 * then sends the request that opens Weibo's share screen.
 */
package com.jalvatec.easysport.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.velnozo.ln.Ln;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WeiBoHelper implements BaseShare, IWeiboHandler.Response{
	private static final String APP_KEY = ShareConstant.WEI_BO_APP_KEY;
	private Activity mActivity;
	/**
	 * Created once in the constructor and used by every later call, so registerApp has already run
	 * before any request is sent.
	 */
	private IWeiboShareAPI  mWeiboShareAPI = null;
	
	public WeiBoHelper(Activity activity){
		this.mActivity=activity;
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, APP_KEY);
		mWeiboShareAPI.registerApp();
		// Reads the intent that started the activity, so a share result delivered by relaunching
		// this activity is passed to onResponse.
		mWeiboShareAPI.handleWeiboResponse(mActivity.getIntent(),this);
	}

	public boolean isInstall() {
		return mWeiboShareAPI.isWeiboAppInstalled();
	}

	
	public void shareUrl(String url, Bitmap bitmap, String title, String summary){
		// 1. 初始化微博的分享消息
				WeiboMessage weiboMessage = new WeiboMessage();
				WebpageObject webpageObject=new WebpageObject();
				webpageObject.title = title;
				webpageObject.actionUrl = url;
				webpageObject.description = summary;
				// needRecycle is false, so the bitmap handed over by the image loader is left
				// usable after the thumbnail is made.
				webpageObject.thumbData = getBitmapBytes(bitmap,false);
				webpageObject.defaultText = "默认文案";
				// Each call gets a fresh GUID, so two shares of the same link still carry
				// different identifiers.
				webpageObject.identify = Utility.generateGUID();
				weiboMessage.mediaObject = webpageObject;
				// 2. 初始化从第三方到微博的消息请求
				SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
				// 用transaction唯一标识一个请求
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.message = weiboMessage;
				// 3. 发送请求消息到微博，唤起微博分享界面
				boolean isOk=mWeiboShareAPI.sendRequest(mActivity,request);
				Ln.d("WeiboHelper:shareUrl:isOk:"+isOk);
	}
	
	public void share(final String url, final String imageUrl, final String title, final String summary){
			ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					Ln.d("WeiboHelper:onLoadingStarted:imageUri:"+imageUri);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					Ln.d("WeiboHelper:onLoadingFailed:imageUri:"+imageUri);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Ln.d("WeiboHelper:onLoadingComplete:imageUri:"+imageUri);
					Ln.d("WeiboHelper:onLoadingComplete:Bitmap:"+loadedImage);
					// Sharing happens only on this path, after the image has loaded, so shareUrl
					// always receives a non-null bitmap from here.
					shareUrl(url, loadedImage, title, summary);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					Ln.d("WeiboHelper:onLoadingCancelled:imageUri:"+imageUri);
				}
			});
		}
	/**
     * 获取图片的二进制数组（裁剪左上角正方形并缩放为80x80的JPEG）
     */
    private static byte[] getBitmapBytes(Bitmap bmp, boolean needRecycle) {
    	// RGB_565 has no alpha channel, which fits the JPEG output below.
    	Bitmap sourceBmp = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Canvas canvas = new Canvas(sourceBmp);
		int width,height;
		int startW = 0;
		int startH = 0;
		// The square side is the shorter dimension; a 200x300 (width x height) image gives src
		// (0,0,200,200), which is then scaled down to 80x80.
		if (bmp.getHeight() > bmp.getWidth()) {
			width = bmp.getWidth();
			height = bmp.getWidth();
		} else {
			width = bmp.getHeight();
			height = bmp.getHeight();
		}
		Rect src = new Rect(startW, startH, width, height);
		Rect dst = new Rect(0, 0, 80, 80);
		canvas.drawBitmap(bmp, src, dst, null);
		
		if (needRecycle) {
			bmp.recycle();
		}
		
        sourceBmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // The temporary bitmap is released right after compression because its pixels are already
        // encoded in the stream.
        sourceBmp.recycle();
        
        // The bytes are copied out before close, and closing a ByteArrayOutputStream does not
        // discard its data.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return result;
    }
	@Override
	public void shareCommendedUrl(String url, String imageUrl, String title, String summary) {
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		// Only the error message is logged; the response code is not checked.
		Ln.d("WeiboHelper:shareUrl:baseResponse.errMsg:"+baseResponse.errMsg);
	}

}
