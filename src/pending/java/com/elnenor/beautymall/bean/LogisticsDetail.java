package com.elnenor.beautymall.bean;

/**
 * A mall server reply (LogisticsDetail), as Gson fills it from the JSON the server sends.
 */
public class LogisticsDetail {
}
