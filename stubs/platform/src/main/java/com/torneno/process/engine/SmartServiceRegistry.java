// Stand-in for the process engine's smart-service plug-ins: schema id -> factory; the engine creates a service
// for the running user, finds its inputs (setters with @Input or @Name) and reads its outputs (getters with @Name).
package com.torneno.process.engine;

import com.torneno.platform.PlatformData;
import com.torneno.suiteapi.common.Name;
import com.torneno.suiteapi.process.framework.Input;
import com.torneno.suiteapi.process.framework.SmartServiceContext;
import com.torneno.suiteapi.process.framework.TalsatraSmartService;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class SmartServiceRegistry {
  private static final Map<String, Function<SmartServiceContext, ? extends TalsatraSmartService>> FACTORIES = new ConcurrentHashMap<>();

  private SmartServiceRegistry() {
  }

  public static void register(String schemaId, Function<SmartServiceContext, ? extends TalsatraSmartService> factory) {
    FACTORIES.put(schemaId, factory);
  }

  public static boolean isRegistered(String schemaId) {
    return FACTORIES.containsKey(schemaId);
  }

  public static TalsatraSmartService create(String schemaId) {
    Function<SmartServiceContext, ? extends TalsatraSmartService> factory = FACTORIES.get(schemaId);
    if (factory == null) {
      throw new IllegalArgumentException("No smart service registered as " + schemaId);
    }
    String user = PlatformData.currentUser();
    return factory.apply(() -> user);
  }

  public static Map<String, Method> inputs(Class<?> type) {
    Map<String, Method> inputs = new LinkedHashMap<>();
    for (Method m : sorted(type)) {
      if (m.getName().startsWith("set") && m.getParameterCount() == 1
          && (m.isAnnotationPresent(Input.class) || m.isAnnotationPresent(Name.class))) {
        Name name = m.getAnnotation(Name.class);
        inputs.put(name != null ? name.value() : m.getName().substring(3), m);
      }
    }
    return inputs;
  }

  public static Map<String, Object> outputs(TalsatraSmartService service) throws ReflectiveOperationException {
    Map<String, Object> outputs = new LinkedHashMap<>();
    for (Method m : sorted(service.getClass())) {
      if (m.getParameterCount() == 0 && !m.getName().startsWith("set") && m.isAnnotationPresent(Name.class)) {
        outputs.put(m.getAnnotation(Name.class).value(), m.invoke(service));
      }
    }
    return outputs;
  }

  // The engine hands the inputs a service does not declare to its setDynamicInputs(List), if it has one.
  public static Method dynamicInputsSetter(Class<?> type) {
    try {
      return type.getMethod("setDynamicInputs", List.class);
    } catch (NoSuchMethodException e) {
      return null;
    }
  }

  private static Method[] sorted(Class<?> type) {
    Method[] methods = type.getMethods();
    Arrays.sort(methods, Comparator.comparing(Method::getName));
    return methods;
  }
}
