/*
 * String success codes that NetCallBack compares against BaseMsg codes.
 */
package com.norterio.nyplayer.constants;

public interface ApiConstants {
     /**
      * 请求状态码 200
      */
     String SUCCESS_CODE_200 = "200";

     String SUCCESS_CODE_1 = "1";
}
