/*
 * Maps a TypeAware class key to the name of the bean that AnnoAssembler injects.
 */
package com.lanrefen.commons.ioc;

public interface TypeAwareDefinition {

	public Class<?> getType();

	public String getSourceReference();

}
