/*
 * Turns parsed property list objects into Java values chosen by the target type. map() starts a
 * recursive convert(), which picks a branch from the raw class of the requested type. Dictionaries
 * meant for plain classes become new instances whose PListField fields fill() sets, and each field
 * recurses through convert() with its own generic type. Lists leave out BaseConfigEntity elements
 * that report themselves invalid, and maps keep the dictionary's key order.
 */
package com.prinorix.manager.configuration.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.CODESObjectTypeAdapterFactory;
import com.prinorix.manager.configuration.BaseConfigEntity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Fills the {@link PListField} fields of configuration classes from parsed property list objects.
 */
public final class PListMapper {

    private PListMapper() {
    }

    /**
     * A plain Class carries no type arguments, so map(dict, Map.class) gives values in the form
     * toJavaObject returns, and list elements are handled the same way.
     */
    public static <T> T map(NSObject source, Class<T> type) {
        // A null source returns null without looking at the type.
        if (source == null) return null;
        try {
            return type.cast(convert(source, type, null));
        } catch (ReflectiveOperationException e) {
            // Only reflection failures are wrapped here. A ClassCastException from a value of the
            // wrong plist kind, or a NumberFormatException from a bad number string, passes
            // through unwrapped.
            throw new IllegalArgumentException("Cannot map " + type.getName(), e);
        }
    }

    /**
     * Walks from the concrete class up to, but not including, Object, so annotated superclass
     * fields are filled too. Static fields are skipped.
     */
    private static void fill(NSDictionary dictionary, Object target) throws ReflectiveOperationException {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                PListField annotation = field.getAnnotation(PListField.class);
                if (annotation == null || Modifier.isStatic(field.getModifiers())) continue;
                NSObject value = dictionary.objectForKey(annotation.value());
                // A missing key leaves the field at whatever value the constructor gave it.
                if (value == null) continue;
                // Needed because configuration fields may be private.
                field.setAccessible(true);
                // Passes the generic type so that a List<Foo> field knows its element class, and
                // passes mapOf so that a Map field's value class can be overridden.
                field.set(target, convert(value, field.getGenericType(), annotation.mapOf()));
            }
        }
    }

    /**
     * The branch order matters: scalars first, then Map, List, CODESObject and Object, and only
     * then the bean case for any other class.
     */
    private static Object convert(NSObject value, Type type, Class<?> mapOf) throws ReflectiveOperationException {
        Class<?> raw = rawType(type);
        if (raw == String.class) {
            return value instanceof NSNumber ? ((NSNumber) value).stringValue() : value.toJavaObject().toString();
        }
        if (raw == Boolean.class || raw == boolean.class) {
            // A non-number is true only when its text equals "true", ignoring case. Any other text
            // gives false rather than an error.
            return value instanceof NSNumber ? ((NSNumber) value).boolValue() : Boolean.parseBoolean(value.toString());
        }
        if (raw == Integer.class || raw == int.class) {
            // The text is trimmed before parsing, so " 12 " becomes 12. The text "12.5" throws
            // NumberFormatException.
            return value instanceof NSNumber ? ((NSNumber) value).intValue() : Integer.parseInt(value.toString().trim());
        }
        if (raw == Float.class || raw == float.class) {
            return value instanceof NSNumber ? ((NSNumber) value).floatValue() : Float.parseFloat(value.toString().trim());
        }
        if (raw == Double.class || raw == double.class) {
            return value instanceof NSNumber ? ((NSNumber) value).doubleValue() : Double.parseDouble(value.toString().trim());
        }
        if (Map.class.isAssignableFrom(raw)) {
            // A non-default mapOf wins over the declared type argument. Index 1 is V in Map<K,V>.
            // Keys are always the dictionary's String keys.
            Type valueType = mapOf != null && mapOf != Object.class ? mapOf : typeArgument(type, 1);
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) value).entrySet()) {
                // Nested values get a null mapOf, so the override applies to one level only.
                map.put(entry.getKey(), convert(entry.getValue(), valueType, null));
            }
            return map;
        }
        if (List.class.isAssignableFrom(raw)) {
            // A raw List field yields Object elements, which take their toJavaObject form.
            Type elementType = typeArgument(type, 0);
            List<Object> list = new ArrayList<>();
            for (NSObject element : ((NSArray) value).getArray()) {
                Object item = convert(element, elementType, null);
                // An invalid entity is logged with its XML and left out, so the list may be
                // shorter than the array.
                if (item instanceof BaseConfigEntity && !((BaseConfigEntity) item).isValid()) {
                    Timber.w("Invalid configuration entry left out: %s", element.toXMLPropertyList());
                    continue;
                }
                list.add(item);
            }
            return list;
        }
        if (CODESObject.class.isAssignableFrom(raw)) {
            // The value goes through a JSON tree so that the shared Gson and its adapter factory
            // build the CODESObject subtype.
            return CODESObjectTypeAdapterFactory.GSON.fromJson(
                    CODESObjectTypeAdapterFactory.GSON.toJsonTree(value.toJavaObject()), raw);
        }
        if (raw == Object.class) {
            return value.toJavaObject();
        }
        // Any other class needs a no-argument constructor of any visibility. Without one,
        // NoSuchMethodException reaches map as an IllegalArgumentException.
        if (value instanceof NSDictionary) {
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object target = constructor.newInstance();
            fill((NSDictionary) value, target);
            return target;
        }
        // A non-dictionary value for such a class, for example a string for a bean field, yields
        // null.
        Timber.w("PList value for %s not mapped: %s", raw.getSimpleName(), value);
        return null;
    }

    private static Class<?> rawType(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        // Wildcards and type variables fall through to Object.class, so their values take the
        // toJavaObject path.
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) return ((ParameterizedType) type).getActualTypeArguments()[index];
        return Object.class;
    }
}
