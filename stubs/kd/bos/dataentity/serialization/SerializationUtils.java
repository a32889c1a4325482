// Stand-in for the form platform's JSON serialization; hands on to fastjson.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson2.JSONWriter;

import java.util.List;

public class SerializationUtils {

    public static <T> List<T> fromJsonStringToList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String toJsonString(Object object) {
        return com.alibaba.fastjson2.JSON.toJSONString(object, JSONWriter.Feature.FieldBased);
    }
}
