package com.elnenor.beautymall.bean;

/**
 * A mall server reply (SeaAmoyBean), as Gson fills it from the JSON the server sends.
 */
public class SeaAmoyBean {
}
