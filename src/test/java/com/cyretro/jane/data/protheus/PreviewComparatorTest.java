package com.cyretro.jane.data.protheus;

import static org.junit.Assert.assertEquals;

import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.entity.PreviewFlag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The order in which PreviewDaoImpl lists the templates of a category. */
public class PreviewComparatorTest {

    private static Preview preview(String name, int type, long order, long newTimestamp) {
        Preview p = new Preview();
        p.setName(name);
        p.setType(type);
        p.setOrder(order);
        PreviewFlag flag = new PreviewFlag();
        flag.setNewTimestamp(newTimestamp);
        p.setPreviewFlagSimply(flag);
        return p;
    }

    @Test
    public void lowerTypeFirstThenNewestOfTypeZeroThenAscendingOrder() {
        List<Preview> list = new ArrayList<>(Arrays.asList(
                preview("t1o1", 1, 1, 50),
                preview("t0old", 0, 9, 5),
                preview("t0o2", 0, 2, 0),
                preview("t1o0", 1, 0, 10),
                preview("t0new", 0, 1, 9),
                preview("t0o1", 0, 1, 0)));
        Collections.sort(list, new PreviewComparator());
        List<String> names = new ArrayList<>();
        for (Preview p : list) {
            names.add(p.getName());
        }
        // timestamps count only for type 0; type 1 follows its order whatever its timestamps
        assertEquals(Arrays.asList("t0new", "t0old", "t0o1", "t0o2", "t1o0", "t1o1"), names);
    }
}
