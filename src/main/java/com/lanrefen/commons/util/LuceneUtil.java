/*
 * Converts entity objects to stored Lucene documents and back, using the field units TableUtil
 * reports for the entity's class. getDocument reads each property through ObjUtil.getParamValue,
 * maps it to a Lucene field type by its declared Java type and tokenize flag, and appends the
 * entity id under TableUtil.ENTITY_ID. getEntry goes the other way: it builds a new instance and
 * pushes each stored field's string value, except the entity id, back through
 * ObjUtil.setParamValue.
 */
package com.lanrefen.commons.util;

import com.lanrefen.commons.domain.Entity;

import java.util.Collection;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.DoubleField;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.FloatField;
import org.apache.lucene.document.IntField;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexableField;

public class LuceneUtil {

	

	public static Document getDocument(Entity obj ){
		// Uses every field unit registered for the runtime class of obj.
		Collection<FieldUnit> fieldList = TableUtil.getFieldUnitMap(obj.getClass()).values();
		return getDocument(obj, fieldList);
	}


	public static <T> T getEntry(Document doc,Class<T> klass) {

		// klass needs an accessible no-argument constructor; the new instance keeps its defaults
		// except for fields present in the document.
		T entry = ObjUtil.newInstance(klass);

		List<IndexableField> list=doc.getFields();
		for (IndexableField indexableField : list) {
			
			try{
				// getDocument adds TableUtil.ENTITY_ID as an extra field of its own, so it is not
				// set back through setParamValue here.
				if(!TableUtil.ENTITY_ID.equals(indexableField.name()))
					ObjUtil.setParamValue(entry, indexableField.name(), indexableField.stringValue());	
			}catch(Exception e){
				// A failure on any one field aborts the whole rebuild, and the message carries
				// that field and the target class.
				throw new ServiceException(e,indexableField.toString(),",when setValue in class fail ,",klass.toString());
			}
		}

		return entry;
	}

	public static Document getDocument(Entity obj, Collection<FieldUnit> fieldList) {

		Document doc = new Document();

		for (FieldUnit searchField : fieldList) {
			String param = searchField.getField().getName();
			Object value = ObjUtil.getParamValue(obj, param);
			// Null properties add no field, so an entity whose indexed properties are all null
			// yields an empty document with no entity id.
			if (value != null) {
				Field field = getLuceneField(searchField, value);
				doc.add(field);
			}
		}
		
		//if has index field ,add entityId must
		if(doc.getFields().size()>0)
			doc.add(getLuceneField(TableUtil.ENTITY_ID,obj.getEntityId()));
		return doc;
	}


	
	
	/**
	 * StringField indexes the value as one untokenized term, so lookups by this id must match it
	 * exactly.
	 */
	public static Field getLuceneField(String name, String value) {
		return new StringField(name, value, Store.YES);
	}
	
	

	
	
	public static Field getLuceneField(FieldUnit searchField, Object value) {
		
		if(value==null)
			return null;
		
		Class<?> type = searchField.getType();
		String param = searchField.getField().getName();

		// The tokenize flag wins over the declared type, so an int marked tokenize is indexed as
		// analysed text and not as a numeric field.
		if(searchField.getAnno().tokenize())
			return new TextField(param, String.valueOf(value), Store.YES);
		
		if (String.class.equals(type)) {

			return new StringField(param, String.valueOf(value), Store.YES);

		} else if (Integer.class.equals(type) || "int".equals(type.getName())) {
			// Values pass through String.valueOf and are parsed again, e.g. Integer 42 becomes
			// "42" then 42, so text that does not parse for the declared type throws
			// NumberFormatException.
			return new IntField(param, Integer.valueOf(String.valueOf(value)), Store.YES);

		} else if (Boolean.class.equals(type) || "boolean".equals(type.getName())) {
			return new StringField(param, String.valueOf(value), Store.YES);

		} else if (Long.class.equals(type) || "long".equals(type.getName())) {
			return new LongField(param, Long.valueOf(String.valueOf(value)), Store.YES);

		} else if (Float.class.equals(type) || "float".equals(type.getName())) {

			return new FloatField(param, Float.valueOf(String.valueOf(value)), Store.YES);

		} else if (Double.class.equals(type) || "double".equals(type.getName())) {

			return new DoubleField(param, Double.valueOf(String.valueOf(value)), Store.YES);
		} else if (Short.class.equals(type) || "short".equals(type.getName())) {

			// Short and byte values are stored as IntField; byte text is parsed as a short first,
			// e.g. byte 7 gives "7" then 7.
			return new IntField(param, Short.valueOf(String.valueOf(value)), Store.YES);
		} else if (Character.class.equals(type) || "char".equals(type.getName())) {

			return new StringField(param, String.valueOf(value), Store.YES);
		} else if (Byte.class.equals(type) || "byte".equals(type.getName())) {

			return new IntField(param, Short.valueOf(String.valueOf(value)), Store.YES);

		} else {
			throw new ServiceException(100280, "unsupport data type,searchField:" ,searchField.toString(),";type:" ,type.toString());
		}

	}
}
