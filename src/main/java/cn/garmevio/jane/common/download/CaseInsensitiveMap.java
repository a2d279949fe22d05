/*
 * Sorted map that compares keys by their uppercased form, so "Content-Type" and "content-type" are
 * one key. A put that differs only in case replaces the value and keeps the first spelling of the
 * key. Keys must be Strings: any other type fails the cast in compare, and a null key throws
 * NullPointerException.
 */
package cn.garmevio.jane.common.download;

import java.util.Comparator;
import java.util.TreeMap;

public class CaseInsensitiveMap<K,V> extends TreeMap<K,V> {

    private static final long serialVersionUID = -963451042992843686L;

    public CaseInsensitiveMap(){
        super(new InsensitiveComparator());
    }

    static class InsensitiveComparator<T> implements Comparator<T> {

        @Override
		public int compare(Object lhs, Object rhs) {
            
        	String sLhs = (String) lhs ;
       
        	String sRhs = (String) rhs;
           
        	return  sLhs.toUpperCase().compareTo(sRhs.toUpperCase()) ;
        }
        
        @Override
        public boolean equals(Object object){

            // Any two InsensitiveComparator instances count as equal, since they hold no state.
            return object instanceof InsensitiveComparator;
        }
 
    }
}
