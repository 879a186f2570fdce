/*
 * Names of the two send types: push and local.
 */
package com.dalvera.voj.define;

public class PushDefine
{
    public static final String SEND_TYPE_PUSH = "PUSH";
    public static final String SEND_TYPE_LOCAL = "LOCAL";
}
