/*
 * Settable TypeAwareDefinition. Declared as a singleton bean, it tells AnnoAssembler which bean
 * name to inject into TypeAware fields keyed by this type, overriding any TypeAssemblee class.
 */
package com.lanrefen.commons.ioc;

public class TypeAwareBean implements TypeAwareDefinition {

	private Class<?> type;

	private String sourceReference;

	@Override
	public Class<?> getType() {
		return type;
	}

	@Override
	public String getSourceReference() {
		return sourceReference;
	}

	public void setType(Class<?> type) {
		this.type = type;
	}

	public void setSourceReference(String sourceReference) {
		this.sourceReference = sourceReference;
	}

}
