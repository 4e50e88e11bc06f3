package com.zendetro.zhjs;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Custom permission name, prefixed with the app package, for JPush messages.
         */
        public static final String JPUSH_MESSAGE="com.zendetro.zhjs.permission.JPUSH_MESSAGE";
    }
}
