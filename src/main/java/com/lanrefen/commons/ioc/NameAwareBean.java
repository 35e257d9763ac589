/*
 * Settable NameAwareDefinition. Declared as a singleton bean, it tells AnnoAssembler which bean
 * name to inject into NameAware fields with this name, overriding any NameAssemblee class.
 */
package com.lanrefen.commons.ioc;

public class NameAwareBean implements NameAwareDefinition {

	private String name;

	private String sourceReference;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getSourceReference() {
		return sourceReference;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSourceReference(String sourceReference) {
		this.sourceReference = sourceReference;
	}

}
