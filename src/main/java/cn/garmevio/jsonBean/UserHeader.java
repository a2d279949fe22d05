package cn.garmevio.jsonBean;

import java.util.HashMap;

/**
 * The style JSON's userHeader: the head picture's points and the text slots by key.
 */
public class UserHeader {
    public HashMap<String, String> headerPoint;
    public HashMap<String, UserFonts> nameTextDic;
}
