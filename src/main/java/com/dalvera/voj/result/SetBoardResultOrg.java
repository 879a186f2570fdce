/*
 * Declares a result type that adds no fields or methods to BaseResult.
 */
package com.dalvera.voj.result;

public class SetBoardResultOrg extends BaseResult {
}
