// Stand-in for the platform's form-field descriptor: keeps the key, label, instruction and required flag that the
// host shows; the other builder settings only steer the designer's form and are not kept.
package com.talsatra.connectedsystems.templateframework.sdk.configuration;

public abstract class PropertyDescriptor<T> {
  private String key;
  private String label;
  private String instructionText;
  private boolean required;

  public String getKey() {
    return key;
  }

  public String getLabel() {
    return label;
  }

  public String getInstructionText() {
    return instructionText;
  }

  public boolean isRequired() {
    return required;
  }

  @SuppressWarnings("unchecked")
  public abstract static class Builder<B extends Builder<B, D>, D extends PropertyDescriptor<?>> {
    private final PropertyDescriptor<?> descriptor;

    protected Builder(D descriptor, String key) {
      this.descriptor = descriptor;
      this.descriptor.key = key;
    }

    public B label(String label) {
      descriptor.label = label;
      return (B) this;
    }

    public B instructionText(String instructionText) {
      descriptor.instructionText = instructionText;
      return (B) this;
    }

    public B isRequired(boolean required) {
      descriptor.required = required;
      return (B) this;
    }

    public B placeholder(String placeholder) {
      return (B) this;
    }

    public B isReadOnly(boolean readOnly) {
      return (B) this;
    }

    public B isImportCustomizable(boolean importCustomizable) {
      return (B) this;
    }

    public B refresh(RefreshPolicy refresh) {
      return (B) this;
    }

    public D build() {
      return (D) descriptor;
    }
  }
}
