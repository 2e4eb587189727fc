/*
 * Activity whose behaviour comes entirely from the WXCallbackActivity it extends.
 */
package com.example.qhfnayc.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
    
}
