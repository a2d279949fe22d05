/*
 * Orders circle members for display: a pinned head of the input list keeps its given order, and
 * the remaining members are sorted by a key built from each nickname's pinyin initials, with
 * digit-led keys placed after all others. sortWithPinned also inserts one header entry per first
 * letter, plus a "#" header before the digit block, and records those letters for a side index.
 * The object keeps topList, normalList, sortedList and resultList between calls. moveToTop,
 * moveToNormal and removeMember therefore work on the state left by an earlier sort call and
 * rebuild resultList from it. Sort progress goes to an optional listener.
 */
package com.velrivex.common.circle;

import com.velrivex.common.circle.CircleInfo.CircleMemberInfo;
import com.github.promeg.pinyinhelper.Pinyin;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CircleMemberSort {

    /**
     * compareCount counts collator comparisons in the current sort and feeds the progress
     * percentage.
     */
    private int compareCount = 0;   //比较次数
    /**
     * totalEstimate is the progress denominator, set to the list size times 7.5 at the start of
     * each sort.
     */
    private int totalEstimate = 0;  //估计比较次数
    /**
     * Number of members whose key starts with a digit; the "#" header is inserted just before that
     * many trailing entries.
     */
    private int digitCount = 0;
    /**
     * resultList is the list handed back by every operation: pinned members first, then the sorted
     * part.
     */
    private List<CircleMemberInfo> resultList = new ArrayList<>(); //结果集
    private List<CircleMemberInfo> topList = new ArrayList<>(); //置顶集
    private List<CircleMemberInfo> normalList = new ArrayList<>(); //普通集
    private List<CircleMemberInfo> indexItems = new ArrayList<>(); //索引项集
    /**
     * sortedList holds the normal members and the letter header entries, in display order once
     * sorted.
     */
    private List<CircleMemberInfo> sortedList = new ArrayList<>();
    /**
     * indexLetters holds each first letter that already has a header entry, so each letter gets
     * one header at most.
     */
    private List<String> indexLetters = new ArrayList<>();
    private OnCompareListener listener;
    private Compare comparator = new Compare();

    /**
     * Rewrites the caller's list in place, and resultList ends with the same content. topCount is
     * an index, so the first topCount + 1 entries are pinned. The list must hold at least that
     * many entries, or subList throws.
     */
    public List<CircleMemberInfo> sortWithPinned(List<CircleMemberInfo> list, int topCount) {
        if (list != null) {
            // Example: 20 members give an estimate of 150 comparisons.
            totalEstimate = (int)((float)list.size() * 7.5F);
            compareCount = 0;
            //removeAll列表
            if((indexLetters!=null)||(indexLetters.size()>0)){
                indexLetters.removeAll(indexLetters);
            }
            if((sortedList!=null)||(sortedList.size()>0)){
                sortedList.removeAll(sortedList);
            }
            if((indexItems!=null)||(indexItems.size()>0)){
                indexItems.removeAll(indexItems);
            }
            //索引项
            digitCount = 0;
            // Every nickname must be non-empty, because charAt(0) of its key is read. Only type 0
            // members produce headers. Headers are gathered before the pinned entries are split
            // off, so a letter used only by a pinned member still gets one.
            for (int i = 0; i < list.size(); i++) {
                String key = toPinyinKey(list.get(i).nickname);
                list.get(i).sortKey = key;
                list.get(i).upperKey = key.toUpperCase();
                if(list.get(i).type == 0){
                    if (Character.isDigit(list.get(i).sortKey.charAt(0))) {
                        digitCount++;
                    } else {
                        String firstChar = list.get(i).sortKey.charAt(0)+"";
                        if (!indexLetters.contains(firstChar)) {
                            CircleMemberInfo item = new CircleMemberInfo();
                            item.isIndexItem = true;
                            item.type = 0;
                            // The single-letter key is a prefix of every member key with that
                            // letter, so it collates just ahead of them.
                            item.sortKey = firstChar.toLowerCase();
                            item.upperKey = firstChar.toUpperCase();
                            indexItems.add(item);
                            indexLetters.add(firstChar);
                        }
                    }
                }
            }

            topList.removeAll(topList);
            normalList.removeAll(normalList);
            sortedList.removeAll(sortedList);
            resultList.removeAll(resultList);
            // Pinned entries are removed from the caller's list by equality, which leaves only the
            // members to be sorted.
            topList.addAll(list.subList(0, topCount + 1));
            for (int i = 0; i <topList.size(); i++) {
                list.remove(topList.get(i));
            }

            normalList.addAll(list);
            sortedList.addAll(normalList);
            sortedList.addAll(indexItems);
            // The comparator puts digit-led keys last, and no header starts with a digit.
            Collections.sort(sortedList, comparator);

            if (digitCount != 0) {
                CircleMemberInfo item = new CircleMemberInfo();
                item.isIndexItem = true;
                item.type = 0;
                item.sortKey = "#";
                item.upperKey = "#";
                indexLetters.add("#");
                indexItems.add(item);
                // Example: with 10 sorted entries and digitCount 3, "#" goes to index 7, ahead of
                // the last three.
                sortedList.add(sortedList.size() - digitCount, item);
            }
            // The caller's list now matches the result: pinned members, then the sorted entries.
            list.removeAll(list);
            list.addAll(topList);
            list.addAll(sortedList);
            resultList.addAll(list);
        }
        return resultList;
    }

    /**
     * Uses the same pinned split and sort as sortWithPinned, but builds no header entries and
     * leaves sortedList and indexLetters untouched.
     */
    public List<CircleMemberInfo> sortSimple(List<CircleMemberInfo> list, int topCount) {
        if (list != null) {
            totalEstimate = (int)((float)list.size() * 7.5F);
            compareCount = 0;
            //removeAll列表
            if((normalList!=null)||(normalList.size()>0)){
                normalList.removeAll(normalList);
            }
            if((topList!=null)||(topList.size()>0)){
                topList.removeAll(topList);
            }
            if((resultList!=null)||(resultList.size()>0)){
                resultList.removeAll(resultList);
            }

            for (int i = 0; i < list.size(); i++) {
                String key = toPinyinKey(list.get(i).nickname);
                list.get(i).sortKey = key;
                list.get(i).upperKey = key.toUpperCase();

            }

            topList.addAll(list.subList(0, topCount + 1));
            for (int i = 0; i <topList.size(); i++) {
                list.remove(topList.get(i));
            }

            normalList.addAll(list);
            Collections.sort(normalList, comparator);

            list.removeAll(list);
            list.addAll(topList);
            list.addAll(normalList);
            resultList.addAll(list);


        }
        return resultList;
    }

    /**
     * Rebuilds header entries and sortedList from the given members without sorting, so callers
     * sort afterwards. Unlike sortWithPinned, it checks no type and uppercases the letter before
     * lookup. Each entry needs a non-empty sortKey from an earlier sort call.
     */
    public void buildIndex(List<CircleMemberInfo> list){
        if((indexLetters!=null)||(indexLetters.size()>0)){
            indexLetters.removeAll(indexLetters);
        }
        if((sortedList!=null)||(sortedList.size()>0)){
            sortedList.removeAll(sortedList);
        }
        if((indexItems!=null)||(indexItems.size()>0)){
            indexItems.removeAll(indexItems);
        }
        digitCount = 0;
        for (int i = 0; i < list.size(); i++) {
            if (Character.isDigit(list.get(i).sortKey.charAt(0))) {
                digitCount++;
            } else {
                String firstChar = list.get(i).sortKey.charAt(0)+"";
                firstChar = firstChar.toUpperCase();
                if (!indexLetters.contains(firstChar)) {
                    CircleMemberInfo item = new CircleMemberInfo();
                    item.isIndexItem = true;
                    item.type = 0;
                    item.sortKey = firstChar.toLowerCase();
                    item.upperKey = firstChar.toUpperCase();
                    indexItems.add(item);
                    indexLetters.add(firstChar);
                }
            }
        }
        sortedList.addAll(list);
        sortedList.addAll(indexItems);
    }

    /**
     * index is a position in resultList, which counts header entries too. topCount is the
     * insertion position in topList. The normal part is then re-indexed and re-sorted.
     */
    public List<CircleMemberInfo> moveToTop(int index,int topCount){
        if((resultList!=null)&&(normalList!=null)){
            CircleMemberInfo removeOb = resultList.get(index);
            normalList.remove(removeOb);
            topList.add(topCount, removeOb);
            buildIndex(normalList);
            // Sorting must come before the "#" insert, because the digit block's position is only
            // known once sorted.
            Collections.sort(sortedList, comparator);
            if (digitCount != 0) {
                CircleMemberInfo item = new CircleMemberInfo();
                item.isIndexItem = true;
                item.type = 0;
                item.sortKey = "#";
                item.upperKey = "#";
                indexLetters.add("#");
                indexItems.add(item);
                sortedList.add(sortedList.size() - digitCount, item);
            }
            resultList.removeAll(resultList);
            resultList.addAll(topList);
            resultList.addAll(sortedList);
        }
        return resultList;


    }

    /**
     * topIndex is a position in topList. The member rejoins normalList and is sorted with the
     * others.
     */
    public List<CircleMemberInfo> moveToNormal(int topIndex){
        if((topList!=null)&&(resultList!=null)){

            CircleMemberInfo removeOb = topList.get(topIndex);
            topList.remove(topIndex);
            normalList.add(removeOb);
            buildIndex(normalList);
            Collections.sort(sortedList, comparator);
            if (digitCount != 0) {
                CircleMemberInfo item = new CircleMemberInfo();
                item.isIndexItem = true;
                item.type = 0;
                item.sortKey = "#";
                item.upperKey = "#";
                indexLetters.add("#");
                indexItems.add(item);
                sortedList.add(sortedList.size() - digitCount, item);
            }
            resultList.removeAll(resultList);
            resultList.addAll(topList);
            resultList.addAll(sortedList);
        }
        return resultList;


    }

    /**
     * The target is read before resultList is cleared. Type 0 removes it from the normal part and
     * rebuilds the index. Type 2 removes it from the pinned part and reuses sortedList as is.
     * Other types only rebuild resultList from the existing lists.
     */
    public List<CircleMemberInfo> removeMember(int index ,int type){
        if(resultList!=null){
            CircleMemberInfo removeOb = resultList.get(index);
            resultList.removeAll(resultList);
            if(type == 0){
                normalList.remove(removeOb);
                buildIndex(normalList);
                Collections.sort(sortedList, comparator);
                if (digitCount != 0) {
                    CircleMemberInfo item = new CircleMemberInfo();
                    item.isIndexItem = true;
                    item.type = 0;
                    item.sortKey = "#";
                    item.upperKey = "#";
                    indexLetters.add("#");
                    indexItems.add(item);
                    sortedList.add(sortedList.size() - digitCount, item);
                }
            }else if(type == 2){
                topList.remove(removeOb);
            }
            resultList.addAll(topList);
            resultList.addAll(sortedList);
        }
        return resultList;


    }


    public List<CircleMemberInfo> getResultList(){
        return resultList;
    }

    public List<CircleMemberInfo> getTopList(){
        return topList;
    }

    public List<CircleMemberInfo> getNormalList(){
        return normalList;
    }

    /**
     * These setters replace the list references, so later operations mutate the lists supplied
     * here.
     */
    public void setResultList(List<CircleMemberInfo> a){
        this.resultList = a;
    }
    public void setTopList(List<CircleMemberInfo> b){
        this.topList = b;
    }
    public void setNormalList(List<CircleMemberInfo> c){
        this.normalList = c;
    }

    /**
     * Produces one character per input character: the first letter of the pinyin for Chinese
     * characters, and the uppercased character otherwise. For example, two Chinese characters
     * followed by "b2" give their two initials then "B2".
     */
    private String toPinyinKey(String text) {//将中文转为拼音首字母
        String pinyin = "";
        for (int i = 0; i < text.length(); i++) {
            if (Pinyin.isChinese(text.charAt(i))) {
                pinyin += Pinyin.toPinyin(text.charAt(i)).charAt(0);
            } else {
                pinyin += (text.charAt(i) + "").toUpperCase();
            }
        }
        return pinyin;
    }

    public void setOnCompareListener(OnCompareListener listener) {
        this.listener = listener;
    }

    /**
     * Sorts the stored list in place, moves "#" to the end and puts "@" first once. Repeated calls
     * keep that order, because "#" is moved last again and "@" is not added twice.
     */
    public List<String> getIndexLetters() {
        Collections.sort(indexLetters);
        if (indexLetters.contains("#")) {
            indexLetters.remove("#");
            indexLetters.add("#");
        }
        if(indexLetters.size()>0 && !indexLetters.contains("@")){
           indexLetters.add(0, "@");
        }
        return indexLetters;
    }

    public List<CircleMemberInfo> getIndexItems() {
        return indexItems;
    }

   /**
    * Linear scan returning the header entry whose upperKey exactly equals searchKey, or null when
    * no header matches.
    */
   public CircleMemberInfo findMember(String searchKey){
        CircleMemberInfo info = null;
        for(int i = 0; i<indexItems.size();i++){
            if(indexItems.get(i).upperKey.equals(searchKey)){
                info = indexItems.get(i);
                break;
            }
        }
        return info;

   }

    /**
     * Digit-led keys sort after all others. Any other pair is compared with a China-locale
     * collator, and only that branch counts comparisons and reports progress.
     */
    class Compare implements Comparator {

        Collator collator = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(Object o1, Object o2) {
            int rt = 0;
            CircleMemberInfo lc = (CircleMemberInfo) o1;
            CircleMemberInfo rc = (CircleMemberInfo) o2;
            String l = lc.sortKey;
            String r = rc.sortKey;
            if (Character.isDigit(l.charAt(0)) && !Character.isDigit(r.charAt(0))) {
                rt = 1;
            } else if (Character.isDigit(r.charAt(0)) && !Character.isDigit(l.charAt(0))) {
                rt = -1;
            } else {
                CollationKey lk = collator.getCollationKey(l);
                CollationKey rk = collator.getCollationKey(r);
                rt = lk.compareTo(rk);

                compareCount++;
                if (listener != null) {
                    int epoch = 100;
                    // Example: 40 comparisons against an estimate of 150 report 26. Once the
                    // estimate is reached, 100 is reported.
                    if (compareCount < totalEstimate) {
                        float coef = (float) compareCount / (float) totalEstimate;
                        epoch = (int)(coef * 100);
                    }
                    listener.onProgress(epoch);
                }

            }
            return rt;
        }

    }

    /**
     * Receives sort progress as a percentage from 0 to 100.
     */
    public static interface OnCompareListener {
        public void onProgress(int epoch);
    }

}
