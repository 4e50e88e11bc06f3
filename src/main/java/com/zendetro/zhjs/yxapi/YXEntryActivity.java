package com.zendetro.zhjs.yxapi;

import com.zendetro.plugins.share.YXCallbackActivity;

/**
 * Empty subclass; all behavior is inherited from YXCallbackActivity, as in com.zendetro.zhnj.yxapi.
 */
public class YXEntryActivity extends YXCallbackActivity {
}
