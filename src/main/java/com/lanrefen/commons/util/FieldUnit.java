package com.lanrefen.commons.util;

import java.lang.reflect.Field;

import org.apache.commons.lang3.StringUtils;

/**
 * One @Fieldable field of a table class, with its annotation.
 */
public class FieldUnit {

	private Field field;

	private Fieldable anno;

	public FieldUnit(Field field, Fieldable anno) {
		this.field = field;
		this.anno = anno;
	}

	public Field getField() {
		return field;
	}

	public Fieldable getAnno() {
		return anno;
	}

	public Class<?> getType() {
		return field.getType();
	}

	/**
	 * The @Fieldable column, or the field's name where the column is blank.
	 */
	public String getColumn() {
		return StringUtils.isBlank(anno.column()) ? field.getName() : anno.column();
	}

	@Override
	public String toString() {
		return new StringBuilder(field.getName()).append("[").append(getColumn()).append("]").toString();
	}

}
