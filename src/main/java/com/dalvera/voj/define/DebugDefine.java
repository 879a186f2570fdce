/*
 * A debug switch that UrlDefine reads to choose development or live servers.
 */
package com.dalvera.voj.define;

public class DebugDefine
{
    public static boolean DEBUG_MODE = false;
}
