/*
 * Wraps an org.json JSONObject for lenient reads. getValue walks dot-separated paths such as
 * "a.b.c" through nested objects, and the typed getters convert what it finds, accepting numeric
 * strings and falling back to a default when the key is missing or unconvertible. The string
 * constructor leaves json null on empty or malformed input, after which lookups find nothing. A
 * key that itself contains '.' cannot be reached.
 */
package com.taltabex.mqtt;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONQuery {
	public JSONObject json;
	
	public JSONQuery(JSONObject jobj){
		json = jobj;
	}
	
	public JSONQuery(String jsonStr){
		if(jsonStr!=null && jsonStr.length()>0){
			try{
				json = new JSONObject(jsonStr);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public int getInt(String key, int defaultValue){
		int intValue = defaultValue;
		
		Object o = getValue(key);
		
		// Only Integer and String values convert; a Long or Double under the key, such as 3.5,
		// returns defaultValue rather than 3.
		if(o!=null &&  o instanceof Integer){
			intValue = (Integer)o;
		}
		else if(o!=null && o instanceof String){
			try{
				intValue = Integer.parseInt((String) o);
			} catch(NumberFormatException e){
			}
		}
		
		return intValue;
	}
	
	public int getIntOrZero(String key){
		return getInt(key, 0);
	}
	
	public long getLong(String key, long defaultValue){
		long lValue = defaultValue;
		
		Object o = getValue(key);
		
		if(o!=null){
			if(o instanceof Integer)
				lValue = (Integer)o;
			else if(o instanceof Long)
				lValue = (Long)o;
			else if(o!=null && o instanceof String){
				try{
					lValue = Long.parseLong((String) o);
				} catch(NumberFormatException e){
				}
			}
		}
		
		return lValue;
	}
	
	public long getLongOrZero(String key){
		return getLong(key, 0);
	}
	
	public double getDouble(String key, double defaultValue){
		double dValue = defaultValue;
		
		Object o = getValue(key);
		
		if(o!=null){
			if(o instanceof Number)
				dValue = ((Number)o).doubleValue();
			else if(o!=null && o instanceof String){
				try{
					dValue = Double.parseDouble((String) o);
				} catch(NumberFormatException e){
				}
			}
		}
		
		return dValue;
	}
	
	public double getDoubleOrZero(String key){
		return getDouble(key, 0);
	}
	
	public boolean getBoolean(String key){
		boolean bValue = false;
		
		Object o = getValue(key);
		
		if(o!=null){
			// Besides true and false, integer 1 and string "1" count as true; anything else,
			// including the string "true", gives false.
			if(o instanceof Boolean)
				bValue = (Boolean)o;
			else if(o!=null && o instanceof Integer){
				bValue = ((Integer)o)==1;
			}else if(o!=null && o instanceof String){
				String str = (String) o;
				if(str.length()>0){
					bValue = str.equals("1");
				}
			}
		}
		
		return bValue;
	}
	
	public float getFloat(String key, float defaultValue){
		float fValue = defaultValue;
		
		Object o = getValue(key);
		
		if(o!=null){
			// Only Float or String values convert, so a parsed JSON number such as 1.5, stored as
			// Double, returns the default, while the string "1.5" gives 1.5f.
			if(o instanceof Float)
				fValue = (Float)o;
			else if(o!=null && o instanceof String){
				try{
					fValue = Float.parseFloat((String) o);
				} catch(NumberFormatException e){
				}
			}
		}
		
		return fValue;
	}
	
	public float getFloatOrZero(String key){
		return getFloat(key, 0);
	}
	
	/**
	 * Non-string values are rendered with toString, so 5 gives "5" and a nested object gives its
	 * JSON text.
	 */
	public String getString(String key){
		Object o = getValue(key);
		
		if(o!=null){
			return o.toString();
		}
		
		return null;
	}

	/**
	 * Returns an empty array, not null, when the key is missing or holds something other than an
	 * array.
	 */
	public JSONArray getArray(String key){
		JSONArray array = new JSONArray();

		Object o = getValue(key);

		if(o!=null){
			if(o instanceof JSONArray)
				array = (JSONArray)o;
		}

		return array;
	}

	/**
	 * If any element is not a JSON object, getJSONObject throws and the whole result is null
	 * rather than a partial array.
	 */
	public JSONQuery[] getQueryArray(String key){
		JSONArray array = getArray(key);

		if(array!=null){
			int aSize = array.length();
			try{
				JSONQuery[] querys = new JSONQuery[aSize];		
				for(int i=0; i<aSize; i++){
					JSONObject jobj = array.getJSONObject(i);
					querys[i] = new JSONQuery(jobj);
				}
				return querys;
			}catch(Exception e){	
			}
		}
		return null;
	}
	
	public JSONQuery getQuery(String key){
		JSONQuery query = null;
		Object o = getValue(key);
		
		if(o!=null && o instanceof JSONObject){
			JSONObject jobj = (JSONObject)o;
			query = new JSONQuery(jobj);
		}
		return query;
	}	
	
	/**
	 * Descends one level per dot-separated segment and returns null when a segment is missing or a
	 * non-object is reached before the last segment. For {"a":{"b":7}}, "a.b" gives 7, "a.c" gives
	 * null, "a.b.c" gives null and "a" gives the inner object.
	 */
	public Object getValue(String key){
		if(json==null) return null;
		Object jobj = null;
		JSONObject json2 = json;
		
		try{
			int length = key.length();   
			int dot = key.indexOf('.'), last = 0; 
			
			while (true) {   
				int curr = dot == -1 ? length : dot;
				try{
					String childKey = key.substring(last, curr);
					if(json2.has(childKey)){
						jobj = json2.get(key.substring(last, curr));
						if(jobj instanceof JSONObject)
							json2 = (JSONObject)jobj;
						else if(curr < length)
							return null;
					} else 
						return null;
				} catch(Exception e1){
					return jobj;
				}
				
				if (curr >= length)
					break;
				last = curr + 1;
				dot = key.indexOf('.', last);
				if(dot>length){
					return jobj;
				}
			}
		}catch(Exception e){
		}
		
		return jobj;
	}
}
