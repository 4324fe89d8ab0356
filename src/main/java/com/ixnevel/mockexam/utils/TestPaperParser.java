/*
 * Builds a TestPaperEntity tree from raw JSON by reflection. For each public annotated field, it
 * reads the key named by SerializedName. When several fields share one key, the JSON value's shape
 * decides which field is filled: a scalar goes to String fields, an array of objects goes to
 * object lists, and an array of scalars goes to String lists. Nested child arrays recurse through
 * parseNode, while other object values are handed to the shared Gson instance.
 */
package com.ixnevel.mockexam.utils;

import com.google.gson.annotations.SerializedName;
import com.ixnevel.corelib.core.network.RetrofitClient;
import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 试卷解析：TestPaperEntity 把一个 JSON 键给了几个字段（"answer" 可以是文字、文字列表或答案列表，
 * "skey_point" 可以是文字或要点列表），Gson 读不了，所以这里用 org.json 自己读：
 * 按字段的 SerializedName 取值，同名的几个字段只填与值的 JSON 类型相符的那个。
 */
public class TestPaperParser {

    private TestPaperParser() {
    }

    /**
     * 解析试卷文本（试卷树的根节点）
     *
     * @throws IllegalArgumentException 不是试卷的 JSON
     */
    public static TestPaperEntity parse(String json) {
        try {
            // JSON and reflection failures are both rethrown as IllegalArgumentException, so
            // callers only handle one exception type.
            return parseNode(new JSONObject(json));
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalArgumentException("试卷解析失败", e);
        }
    }

    private static TestPaperEntity parseNode(JSONObject node) throws JSONException, IllegalAccessException {
        TestPaperEntity entity = new TestPaperEntity();
        // getFields returns public fields only, including inherited ones, so a private or
        // package-private field is never filled even if it is annotated.
        for (Field field : TestPaperEntity.class.getFields()) {
            SerializedName name = field.getAnnotation(SerializedName.class);
            // isNull is true both for a missing key and for a JSON null, so such fields keep their
            // default value.
            if (name == null || Modifier.isStatic(field.getModifiers()) || node.isNull(name.value())) {
                continue;
            }
            Object value = node.get(name.value());
            Class<?> type = field.getType();
            if (type == String.class) {
                // 同名的列表字段取列表，这里只取文字
                if (!(value instanceof JSONArray) && !(value instanceof JSONObject)) {
                    // Numbers and booleans are turned into text, for example 3 becomes "3" and
                    // true becomes "true".
                    field.set(entity, String.valueOf(value));
                }
            } else if (type == int.class) {
                // optInt also converts numeric strings, so "5" becomes 5, while text that cannot
                // be read as a number yields 0.
                field.setInt(entity, node.optInt(name.value()));
            } else if (type == double.class) {
                field.setDouble(entity, node.optDouble(name.value(), 0));
            } else if (type == List.class) {
                if (value instanceof JSONArray) {
                    // A null result means the array's shape belongs to another field with the same
                    // key, so this field stays null.
                    List<Object> list = parseList((JSONArray) value, elementType(field));
                    if (list != null) {
                        field.set(entity, list);
                    }
                }
            } else if (value instanceof JSONObject) {
                // pager、prepare_load_list：普通实体，Gson 可读
                field.set(entity, RetrofitClient.GSON.fromJson(value.toString(), type));
            }
        }
        return entity;
    }

    /**
     * 按元素类型读列表；元素的 JSON 类型与字段不符时返回 null（该值属于同名的另一个字段）
     */
    private static List<Object> parseList(JSONArray array, Class<?> elementType) throws JSONException, IllegalAccessException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            boolean isObject = item instanceof JSONObject;
            // An array of objects is rejected for a String list, and an array of scalars is
            // rejected for an object list. For example, "answer": ["A","B"] fills the List<String>
            // field and leaves the answer-entity list null. An empty array never enters the loop,
            // so every list field sharing that key receives an empty list.
            if (isObject == (elementType == String.class)) {
                return null;
            }
            if (elementType == String.class) {
                list.add(String.valueOf(item));
            } else if (elementType == TestPaperEntity.class) {
                list.add(parseNode((JSONObject) item));
            } else {
                list.add(RetrofitClient.GSON.fromJson(item.toString(), elementType));
            }
        }
        return list;
    }

    private static Class<?> elementType(Field field) {
        // This cast assumes each List field is declared with a plain class argument such as
        // List<String>; a wildcard or a nested generic type argument would make it throw
        // ClassCastException.
        Type type = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        return (Class<?>) type;
    }
}
