/*
 * Runs one WeChat payment. onCreate checks that the WeChat app is installed, then parses the JSON
 * string passed under WX_PAY_PARAMETER into a WeChatPayParameter. startPay builds a PayReq from it
 * and sends it. WeChat's answer arrives through handleIntent, which calls onReq or onResp. onResp
 * shows a toast, posts a WxPayResultEvent on the default EventBus and closes the activity. Exits
 * are made by posting SEND_END to mHandler, and onDestroy undoes the app registration made in
 * startPay.
 */
package com.lansanex.cloudphone.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lansanex.cloudphone.R;
import com.lansanex.cloudphone.bean.WeChatPayParameter;
import com.lansanex.cloudphone.event.WxPayResultEvent;
import com.lansanex.cloudphone.event.WxPayStatus;

import org.greenrobot.eventbus.EventBus;

/**@describe 微信支付的入口类
 *
 */
public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler{

	public static final String WX_PAY_PARAMETER = "wx_pay_parameter";
	private static final int SEND_END = 0;

	/**
	 * Calls finish on SEND_END. It runs on the looper of the thread that builds the activity, so
	 * finish happens after the current callback returns.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(@NonNull Message msg) {
			switch (msg.what){
				case SEND_END:
					finish();
					break;
				default:
					break;
			}
		}
	};

    private IWXAPI mWxapi;
	private WeChatPayParameter mParameter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay);

        // handleIntent runs before the checks below, so an intent that carries a WeChat result is
        // still sent to onReq or onResp.
        mWxapi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",true);
		mWxapi.handleIntent(getIntent(), this);

		// Without the WeChat app no payment can start, so the caller gets RESULT_CANCELED.
		if (!mWxapi.isWXAppInstalled()){
			Toast.makeText(this, R.string.login_no_wx_tip, Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			mHandler.obtainMessage(SEND_END).sendToTarget();
			return;
		}

		Bundle extras = getIntent().getExtras();

		// Extras that lack WX_PAY_PARAMETER start no payment and post no SEND_END.
		if (extras != null){
			if (extras.containsKey(WX_PAY_PARAMETER)){

				String para = extras.getString(WX_PAY_PARAMETER);
				if (TextUtils.isEmpty(para)){
					setResult(RESULT_CANCELED);
					mHandler.obtainMessage(SEND_END).sendToTarget();
					return;
				}

				// The parsed object is kept in mParameter because onResp reads its order id on
				// success.
				mParameter = new Gson().fromJson(para,WeChatPayParameter.class);
				startPay();
			}
		}else{
			setResult(RESULT_CANCELED);
			mHandler.obtainMessage(SEND_END).sendToTarget();
		}
    }

    /**
     * setIntent keeps getIntent current when this instance receives a new intent, and handleIntent
     * sends any WeChat result in it to onReq or onResp.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mWxapi.handleIntent(intent, this);
    }

    private void startPay(){

	    if (mParameter == null){
		    setResult(RESULT_CANCELED);
		    mHandler.obtainMessage(SEND_END).sendToTarget();
	    	return;
	    }

		final PayReq req = new PayReq();

		req.appId = mParameter.getAppid();
		req.partnerId = mParameter.getPartnerid();
		req.prepayId = mParameter.getPrepayid();
		req.packageValue = mParameter.getPackage_sign();
		req.nonceStr = mParameter.getNoncestr();
		req.timeStamp = mParameter.getTimestamp();
		req.sign = mParameter.getSign();

		if (mWxapi == null){
			mWxapi = WXAPIFactory.createWXAPI(this, null);
		}

		// The app id is registered from the payment parameters before sendReq hands the request to
		// WeChat.
		mWxapi.registerApp(mParameter.getAppid());
		mWxapi.sendReq(req);
	}

	/**
	 * Only the two message commands are acted on; every request is logged first.
	 */
	@Override
	public void onReq(BaseReq req)
	{
		LogUtils.e(req);
		switch (req.getType())
		{
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
				Toast.makeText(this, "get message from wx, processed here", Toast.LENGTH_LONG).show();
				goToGetMsg();
				break;
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
				Toast.makeText(this, "show message from wx, processed here", Toast.LENGTH_LONG).show();
				goToShowMsg((ShowMessageFromWX.Req) req);
				break;
			default:
				break;
		}
	}

	private void goToGetMsg()
	{
	}

	/**
	 * Requires the message's media object to be a WXAppExtendObject, because the cast throws
	 * ClassCastException for any other type.
	 */
	private void goToShowMsg(ShowMessageFromWX.Req showReq)
	{
		WXMediaMessage wxMsg = showReq.message;
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

		StringBuffer msg = new StringBuffer(); // collect the message details
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(obj.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);
	}

	@Override
	public void onResp(BaseResp resp)
	{
		// Each error code maps to a toast string and a WxPayStatus. Only success passes the order
		// id; every other branch passes an empty id. Every branch ends by posting SEND_END.
		int result = 0;

		switch (resp.errCode)
		{
			case BaseResp.ErrCode.ERR_OK:
				result = R.string.errcode_pay_success;
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
				EventBus.getDefault().post(new WxPayResultEvent(WxPayStatus.PAY_SUCCESS,mParameter.getOrderid()));
				mHandler.obtainMessage(SEND_END).sendToTarget();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = R.string.errcode_pay_cancel;
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
				EventBus.getDefault().post(new WxPayResultEvent(WxPayStatus.PAY_CANCEL, ""));
				mHandler.obtainMessage(SEND_END).sendToTarget();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = R.string.errcode_pay_deny;
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
				EventBus.getDefault().post(new WxPayResultEvent(WxPayStatus.PAY_DENY, ""));
				mHandler.obtainMessage(SEND_END).sendToTarget();
				break;
			default:
				result = R.string.errcode_pay_unknown;
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
				EventBus.getDefault().post(new WxPayResultEvent(WxPayStatus.PAY_KNOWN, ""));
				mHandler.obtainMessage(SEND_END).sendToTarget();
				break;
		}
	}

	/**
	 * Undoes the registerApp call made in startPay.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mWxapi != null){
			mWxapi.unregisterApp();
		}
	}
}
