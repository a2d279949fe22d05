/*
 * An ordered string map: values live in the Android Bundle, while the keys list records
 * first-insertion order so keyAt, valueAt and size can walk the entries by index. Every mutator
 * updates both together. Writing to the public bundle directly bypasses keys, so index-based reads
 * won't see such entries.
 */
package com.velrivex.common.serverapi;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class Mbundle
{
	//---------成员类型
	public Bundle bundle;
	private List<String> keys;

	//---------构造函数
	public Mbundle(){
		bundle = new Bundle();
		keys = new ArrayList<String>();
	}

	//---------公共方法
	//添加一个参数
	public void put(String key, String value){
		// Replacing a value keeps the key's original position.
		if(keys.contains(key)){
			bundle.putString(key,value);
		}else{
			keys.add(key);
			bundle.putString(key, value);
		}
	}

	//是否包含一个key
	public Boolean containsKey(String key){
		Boolean result =false;
		if (keys.contains(key)){
			result = true;
		}
		return result;
	}

	//通过key移除
	public void remove(String key){
		keys.remove(key);
		bundle.remove(key);
	}

	//移除指定位置
	public void removeAt(int index){
		String key = keys.get(index);
		bundle.remove(key);
		keys.remove(key);

	}

	//返回给定key的坐标，找不到返回-1
	public int indexOfKey(String key){
		int result = -1;
		if(keys.contains(key)){
			result = keys.indexOf(key);
		}
		return result;
	}

	//返回给定位置的key名
	public String keyAt(int index){
		String result = "";
		// Out-of-range indexes give "" here, while valueAt with the same index throws from
		// List.get.
		if(index >= 0 && index < keys.size()){
			result = keys.get(index);
		}
		return result;
	}

	//获取值
	public String getString(String key){
		return bundle.getString(key);
	}

	//给定坐标，获取值
	public String valueAt(int index){
		String key = keys.get(index);
		return bundle.getString(key);
	}

	//参数个数
	public int size(){
		return keys.size();
	}

	//参数合并
	public void putAll(Mbundle mbundle){
		for(int i = 0; i<mbundle.size(); i++){
			put(mbundle.keyAt(i),mbundle.valueAt(i));
		}
	}

	//复制参数
	public static Mbundle copy(Mbundle mbundle){
		// Keys come from the source's Bundle and are sorted by TreeSet, so the copy is in
		// alphabetical order. For example, b then a becomes a, b.
		Bundle bundle = mbundle.bundle;
		TreeSet ts = new TreeSet(bundle.keySet());
		Mbundle result = new Mbundle();
		for (Object k : ts) {
			result.put(((String)k),bundle.getString(((String)k)));
		}
		return result;
	} 

	//是否有参数
	public boolean hasItems(){
		return bundle != null && bundle.size() != 0;
	}

	//重置
	public void clear(){
		keys.clear();
		bundle.clear();
	}
}
