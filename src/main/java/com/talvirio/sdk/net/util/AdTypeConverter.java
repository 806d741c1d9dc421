/*
 * Reflective JSON mapper. toJson recurses through toJsonObject and toJsonValue into lists, maps
 * and nested own entities, and convert(String, Class) reads back through fromJsonObject,
 * fromJsonArray and fromJsonValue. Both directions take their field list from fields(), so each
 * class reads and writes the same names, inherited fields included.
 */
package com.talvirio.sdk.net.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Turns an entity into JSON built from its fields, and JSON back into an entity of a given class
 * by field name. Values are strings, numbers, booleans, lists, maps and the SDK's own entities;
 * other fields (listeners, contexts) are left out.
 */
public class AdTypeConverter {

    public static String toJson(Object src) {
        return toJsonObject(src).toString();
    }

    /**
     * The JSON form of the entity, which convert(String, Class) reads back.
     */
    public static String convert(Object src) {
        return toJson(src);
    }

    /**
     * Builds a new instance of the type (through its no-argument constructor) and fills each
     * field that has a value of the same name in the JSON.
     */
    public static <T> T convert(String json, Class<T> type) {
        try {
            return fromJsonObject(new JSONObject(json), type);
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalArgumentException("cannot convert to " + type.getName(), e);
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Climbs the superclass chain, so OfflineAd also yields BaseOfflineAd's fields such as
        // dataType, with the subclass fields first.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                // Without this call, get and set on private fields throw IllegalAccessException.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isOwnEntity(Class<?> type) {
        // Any non-interface, non-anonymous class whose name starts with com.talvirio. counts.
        // toJsonValue drops every other object type.
        return type.getName().startsWith("com.talvirio.") && !type.isInterface() && !type.isAnonymousClass();
    }

    private static JSONObject toJsonObject(Object src) {
        JSONObject json = new JSONObject();
        for (Field field : fields(src.getClass())) {
            try {
                Object value = toJsonValue(field.get(src));
                // Null and unsupported values write no key, so on reading back the field keeps its
                // default.
                if (value != null) {
                    json.put(field.getName(), value);
                }
            } catch (IllegalAccessException | JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    private static Object toJsonValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(item == null ? JSONObject.NULL : toJsonValue(item));
            }
            return array;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object item = toJsonValue(entry.getValue());
                if (item != null) {
                    try {
                        object.put(String.valueOf(entry.getKey()), item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return object;
        }
        // Nested entities are converted recursively with no record of visited objects, so the
        // object graph must be acyclic.
        if (isOwnEntity(value.getClass())) {
            return toJsonObject(value);
        }
        return null;
    }

    private static <T> T fromJsonObject(JSONObject json, Class<T> type) throws ReflectiveOperationException, JSONException {
        // The type needs a no-argument constructor, and setAccessible lets a private one be used.
        // A missing constructor surfaces as IllegalArgumentException from convert.
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T target = constructor.newInstance();
        for (Field field : fields(type)) {
            // An absent or null key keeps the constructor's value; for example,
            // PlacementEntity.state stays 0.
            if (!json.has(field.getName()) || json.isNull(field.getName())) {
                continue;
            }
            Object raw = json.get(field.getName());
            // A List field must be declared with a class argument, such as List<AdUnitEntity>, and
            // that class sets the type of each element.
            Object value = raw instanceof JSONArray && List.class.isAssignableFrom(field.getType())
                    ? fromJsonArray((JSONArray) raw, (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0])
                    : fromJsonValue(raw, field.getType());
            // A null result means the field type is unsupported, so the field keeps its default.
            if (value != null) {
                field.set(target, value);
            }
        }
        return target;
    }

    private static List<Object> fromJsonArray(JSONArray array, Class<?> type) throws ReflectiveOperationException, JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // A JSON null in a List<String> becomes the text "null", and an unsupported element
            // becomes a null entry.
            list.add(fromJsonValue(array.get(i), type));
        }
        return list;
    }

    private static Object fromJsonValue(Object value, Class<?> type) throws ReflectiveOperationException, JSONException {
        if (type == String.class) {
            // Any JSON value is taken as text; for example, the number 1.5 read into
            // OfflineAd.price becomes "1.5".
            return value.toString();
        }
        if (type == int.class || type == Integer.class) {
            // Fractions are cut off, so 3.9 gives 3. A JSON string here fails the cast with
            // ClassCastException, which convert does not wrap.
            return ((Number) value).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            // Passed through unchanged; a non-boolean JSON value makes field.set throw
            // IllegalArgumentException.
            return value;
        }
        if (value instanceof JSONObject && isOwnEntity(type)) {
            return fromJsonObject((JSONObject) value, type);
        }
        // Map fields and other types end here, so convert leaves unset the maps that toJson
        // writes.
        return null;
    }
}
