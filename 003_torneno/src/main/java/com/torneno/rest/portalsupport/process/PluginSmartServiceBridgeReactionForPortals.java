package com.torneno.rest.portalsupport.process;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.process.engine.SmartServiceRegistry;
import com.torneno.suiteapi.process.ProcessDesignService;
import com.torneno.suiteapi.process.exceptions.SmartServiceException;
import com.torneno.suiteapi.process.framework.TalsatraSmartService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.TalsatraTypeLong;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Exposes a plug-in smart service, found in the process engine by its schema id, as a reaction: the reaction's
 * single argument is a dictionary of the service's inputs by name. The result is a dictionary holding "success"
 * (boolean 1/0), the service's outputs by name on success, and "error" when the service failed. The service is
 * created for the current user, so it runs with that user's rights.
 */
public class PluginSmartServiceBridgeReactionForPortals implements ReactionFunction {
  private final String acSchemaLocalId;

  /**
   * The process design service is not needed to find the service: the process engine knows it by its schema id.
   */
  public PluginSmartServiceBridgeReactionForPortals(String acSchemaLocalId, ProcessDesignService processDesignService) {
    this.acSchemaLocalId = acSchemaLocalId;
  }

  @Override
  public Value<Dictionary> activate(Value[] args) {
    Dictionary inputs = (Dictionary) args[0].getValue();
    TalsatraSmartService smartService = SmartServiceRegistry.create(acSchemaLocalId);
    DictionaryBuilder result = DictionaryBuilder.builder();
    try {
      for (Map.Entry<String, Method> input : SmartServiceRegistry.inputs(smartService.getClass()).entrySet()) {
        Value<?> value = inputs.getValue(input.getKey());
        if (value != null && !value.isNull()) {
          input.getValue().invoke(smartService, toInput(value, input.getValue().getParameterTypes()[0]));
        }
      }
      smartService.run();
      for (Map.Entry<String, Object> output : SmartServiceRegistry.outputs(smartService).entrySet()) {
        result.add(output.getKey(), Value.valueOf(new TypedValue(TalsatraTypeLong.VARIANT, output.getValue())));
      }
      result.add("success", Value.TRUE);
    } catch (SmartServiceException | InvocationTargetException e) {
      Throwable failure = e instanceof InvocationTargetException ? e.getCause() : e;
      result.add("success", Value.FALSE);
      result.add("error", Type.STRING.valueOf(failure.getMessage()));
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot use smart service " + acSchemaLocalId, e);
    }
    return result.buildValue();
  }

  /**
   * The input as the setter takes it: a typed value, a Long for a number, else the value itself.
   */
  private static Object toInput(Value<?> value, Class<?> inputType) {
    if (inputType == TypedValue.class) {
      return value.toTypedValue();
    }
    return inputType == Long.class ? Long.valueOf(((Number) value.getValue()).longValue()) : value.getValue();
  }
}
