/*
 * Counts completions for a batch of totalCount uploads and keeps key/value pairs for the ones that
 * report data. isFull turns true once every slot is done, whether it was filled by add or by
 * increment.
 */
package cn.garmevio.api.jane.storage.v1;

import java.util.ArrayList;

public class CloudTask {

    protected int finishedCount;

    protected int totalCount;

    protected ArrayList<String> keys = new ArrayList<>();

    protected ArrayList<String> values = new ArrayList<>();

    public CloudTask(int count) {
        this.totalCount = count;
    }

    public void add(String key, String value) {
        // Once finishedCount reaches totalCount, further add or increment calls are ignored, so
        // the count never passes the total.
        if (finishedCount < totalCount) {
            finishedCount++;
            keys.add(key);
            values.add(value);
        }
    }

    public void increment() {
        if (finishedCount < totalCount) {
            finishedCount++;
        }
    }

    public boolean isFull() {
        return finishedCount == totalCount;
    }

    public String[] getKeys() {
        // Returns null rather than an empty array when nothing was added; getValues behaves the
        // same way.
        String[] result = null;
        if (keys.size() > 0) {
            result = new String[keys.size()];
            keys.toArray(result);
        }
        return result;
    }

    public String[] getValues() {
        String[] result = null;
        if (values.size() > 0) {
            result = new String[values.size()];
            values.toArray(result);
        }
        return result;
    }

    public int getFinishedCount() {
        return finishedCount;
    }

}
