package cn.garmevio.jane.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedHashMap;

import org.junit.Test;

/** The query parser that the protocol jumps (ads, banners) read their parameters with. */
public class UrlParamsHelperTest {

    @Test
    public void parsesDecodesAndKeepsTheLastValueOfARepeatedKey() {
        LinkedHashMap<String, String> map =
                UrlParamsHelper.parseQueryParams("jane://page?id=7&title=x%20y&id=9&flag&empty=");
        assertEquals("{id=9, title=x y, empty=}", map.toString());
    }

    @Test
    public void givesNullWithoutAPair() {
        assertNull(UrlParamsHelper.parseQueryParams("jane://page?"));
        assertNull(UrlParamsHelper.parseQueryParams("=abc"));
    }

    @Test
    public void keepsALonePercentSignRaw() {
        assertEquals("{p=50%}", UrlParamsHelper.parseQueryParams("jane://page?p=50%").toString());
    }
}
