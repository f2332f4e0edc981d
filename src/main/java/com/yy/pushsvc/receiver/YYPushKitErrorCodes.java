/*
 * Lists outcome codes for push kit calls; YYPushToken.register returns SUCCESS.
 */
package com.yy.pushsvc.receiver;

public enum YYPushKitErrorCodes {
  SUCCESS,
  ERROR,
  NOT_IMPL,
  TIME_OUT,
  PARAM_ERROR,
  ON_PENDING
}
