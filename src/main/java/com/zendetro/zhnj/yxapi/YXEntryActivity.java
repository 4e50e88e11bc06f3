package com.zendetro.zhnj.yxapi;

import com.zendetro.plugins.share.YXCallbackActivity;

/**
 * Empty subclass; all behavior is inherited from YXCallbackActivity, as in com.zendetro.zhjs.yxapi.
 */
public class YXEntryActivity extends YXCallbackActivity {
}
