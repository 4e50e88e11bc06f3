/*
 * Application subclass whose onCreate only runs BMapApplication's own startup.
 */
package com.ralviria.zhjs;

import com.zendetro.mobile.lbs.BMapApplication;

public class ClientApplication extends BMapApplication {

    @Override
    public void onCreate() {

        super.onCreate();

    }

}
