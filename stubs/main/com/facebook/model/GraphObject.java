// Stand-in for the social network SDK (sign-in and Graph API): a Graph object backed by a JSON
// object.
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A Graph object. Typed sub-interfaces are made by Factory: getX() reads and setX(v) writes the
 * property "x" (first letter lower-cased).
 */
public interface GraphObject {
	Object getProperty(String name);

	void setProperty(String name, Object value);

	JSONObject getInnerJSONObject();

	final class Factory {
		private Factory() {
		}

		/** A new empty object of the given interface. */
		public static <T extends GraphObject> T create(Class<T> type) {
			return create(new JSONObject(), type);
		}

		/** The given JSON object seen through the given interface. */
		public static <T extends GraphObject> T create(JSONObject json, Class<T> type) {
			// The interface's methods are not checked here; the SDK refuses interfaces with
			// methods that are not getters or setters.
			return type.cast(Proxy.newProxyInstance(type.getClassLoader(),
					new Class<?>[] { type }, new Handler(json)));
		}

		private static final class Handler implements InvocationHandler {
			private final JSONObject json;

			Handler(JSONObject json) {
				this.json = json;
			}

			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String name = method.getName();
				int count = args == null ? 0 : args.length;
				if (name.equals("getProperty") && count == 1) {
					return read((String) args[0], Object.class);
				}
				if (name.equals("setProperty") && count == 2) {
					json.put((String) args[0], toJson(args[1]));
					return null;
				}
				if (name.equals("getInnerJSONObject") && count == 0) {
					return json;
				}
				if (name.equals("toString") && count == 0) {
					// Gives only the JSON text; the SDK's toString wraps it with the interface
					// name.
					return json.toString();
				}
				if (name.equals("hashCode") && count == 0) {
					return System.identityHashCode(proxy);
				}
				if (name.equals("equals") && count == 1) {
					return proxy == args[0];
				}
				if (name.startsWith("get") && name.length() > 3 && count == 0) {
					return read(property(name), method.getReturnType());
				}
				if (name.startsWith("set") && name.length() > 3 && count == 1) {
					json.put(property(name), toJson(args[0]));
					return null;
				}
				throw new UnsupportedOperationException(method.toString());
			}

			private static String property(String accessor) {
				// getFirstName reads "firstName" here, while the SDK turns camel case into
				// underscores and reads "first_name".
				return Character.toLowerCase(accessor.charAt(3)) + accessor.substring(4);
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			private Object read(String key, Class<?> type) {
				Object value = json.opt(key);
				if (value == JSONObject.NULL) {
					return null;
				}
				if (value instanceof JSONObject && GraphObject.class.isAssignableFrom(type)) {
					return create((JSONObject) value, (Class) type);
				}
				if (value instanceof JSONArray && List.class.isAssignableFrom(type)) {
					JSONArray array = (JSONArray) value;
					List<Object> list = new ArrayList<Object>();
					for (int i = 0; i < array.length(); i++) {
						list.add(array.opt(i));
					}
					return list;
				}
				return value;
			}

			private static Object toJson(Object value) {
				if (value instanceof GraphObject) {
					return ((GraphObject) value).getInnerJSONObject();
				}
				if (value instanceof Collection) {
					JSONArray array = new JSONArray();
					for (Object item : (Collection<?>) value) {
						array.put(toJson(item));
					}
					return array;
				}
				return value;
			}
		}
	}
}
