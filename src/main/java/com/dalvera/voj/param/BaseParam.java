package com.dalvera.voj.param;

/**
 * Root of the request payloads.
 */
public class BaseParam {
}
