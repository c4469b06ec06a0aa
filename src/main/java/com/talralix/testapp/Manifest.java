package com.talralix.testapp;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * GCM requires this permission name for message delivery to this package.
         */
        public static final String C2D_MESSAGE="com.talralix.testapp.permission.C2D_MESSAGE";
    }
}
