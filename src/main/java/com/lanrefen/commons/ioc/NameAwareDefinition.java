/*
 * Maps a NameAware key to the name of the bean that AnnoAssembler injects.
 */
package com.lanrefen.commons.ioc;

public interface NameAwareDefinition {

	public String getName();

	public String getSourceReference();

}
